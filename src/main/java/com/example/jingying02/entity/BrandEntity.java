/*
 * Holds one brand category so it can be written with Java serialization: its category id, icon,
 * name and the list of child entries under it.
 */
package com.example.jingying02.entity;

import java.io.Serializable;
import java.util.List;

public class BrandEntity implements Serializable {
    public BrandEntity() {
    }

    /**
     * Stores the given list reference itself, so later changes made through either reference are
     * seen by both.
     */
    public BrandEntity(String cateid, String appico, String name, List<BrandChildEntity> brandChildEntities) {
        this.cateid = cateid;
        this.appico = appico;
        this.name = name;
        this.brandChildEntities = brandChildEntities;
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

    public List<BrandChildEntity> getBrandChildEntities() {
        return brandChildEntities;
    }

    public void setBrandChildEntities(List<BrandChildEntity> brandChildEntities) {
        this.brandChildEntities = brandChildEntities;
    }


    String cateid; //分类id
    String appico;
    String name;
    /**
     * Serializing a BrandEntity also serializes this list, which succeeds only if the list and its
     * elements are serializable.
     */
    List<BrandChildEntity> brandChildEntities; //下面的
}
