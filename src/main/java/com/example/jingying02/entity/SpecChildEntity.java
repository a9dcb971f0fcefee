/*
 * One option inside a SpecEntity, which keeps these in its specChildEntities list; it holds a
 * display name and a selectid, both Strings.
 */
package com.example.jingying02.entity;

import java.io.Serializable;

public class SpecChildEntity implements Serializable {
    public SpecChildEntity() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSelectid() {
        return selectid;
    }

    public void setSelectid(String selectid) {
        this.selectid = selectid;
    }


    String name;
    String selectid;
}
