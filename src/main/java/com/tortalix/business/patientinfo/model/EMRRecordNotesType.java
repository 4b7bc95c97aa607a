/*
 * Immutable name and code pair set only by its constructor; being Serializable, it can be passed
 * as an Intent or Bundle extra.
 */
package com.tortalix.business.patientinfo.model;

import java.io.Serializable;

/**
 * 病程类型
 */
public class EMRRecordNotesType implements Serializable {
    private String name;
    private String code;

    public EMRRecordNotesType(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
