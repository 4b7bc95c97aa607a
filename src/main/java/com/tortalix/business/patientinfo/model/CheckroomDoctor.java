/*
 * Immutable pair of a doctor's id and name; being Serializable, it can be carried in an Intent or
 * Bundle extra.
 */
package com.tortalix.business.patientinfo.model;

import java.io.Serializable;

/**
 * 查房医生
 */
public class CheckroomDoctor implements Serializable {
    private String id;
    private String name;

    public CheckroomDoctor(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
