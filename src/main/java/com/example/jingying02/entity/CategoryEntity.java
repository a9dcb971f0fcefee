/*
 * Serializable pair of a category's cateid and name, both kept as Strings with plain getters and
 * setters.
 */
package com.example.jingying02.entity;

import java.io.Serializable;

public class CategoryEntity implements Serializable {
    public CategoryEntity() {
    }

    public String getCateid() {
        return cateid;
    }

    public void setCateid(String cateid) {
        this.cateid = cateid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    String cateid;
    String name;
}
