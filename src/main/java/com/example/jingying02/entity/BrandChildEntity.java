/*
 * Holds one sub-category. ClassFragment fills it from each "child" JSON object, shows its name and
 * its appico image, and passes its cateid as the "id" extra when the cell is tapped.
 */
package com.example.jingying02.entity;

import java.io.Serializable;

public class BrandChildEntity implements Serializable {
    public BrandChildEntity() {
    }

    public String getCateid() {
        return cateid;
    }

    public void setCateid(String cateid) {
        this.cateid = cateid;
    }

    public String getAppico() {
        return appico;
    }

    public void setAppico(String appico) {
        this.appico = appico;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    String cateid;
    String appico;
    String name;
}
