/*
 * Groups a list of SpecChildEntity options under one spec name.
 */
package com.example.jingying02.entity;

import java.io.Serializable;
import java.util.List;

public class SpecEntity implements Serializable {
    public SpecEntity() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the stored list itself, null until set, so edits by the caller change this entity's
     * options.
     */
    public List<SpecChildEntity> getSpecChildEntities() {
        return specChildEntities;
    }

    public void setSpecChildEntities(List<SpecChildEntity> specChildEntities) {
        this.specChildEntities = specChildEntities;
    }


    String name;
    List<SpecChildEntity> specChildEntities;
}
