/*
 * A name paired with num, which is held as text rather than a number.
 */
package com.tortalix.business.patientinfo.model;

/**
 * 病程类型及数量
 */
public class EMRTypeModel {
    private String name;
    private String num;

    public String getName() {
        return name;
    }

    public String getNum() {
        return num;
    }
}
