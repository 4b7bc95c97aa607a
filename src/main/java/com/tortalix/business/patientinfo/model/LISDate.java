/*
 * Read-only pair of an id and a date kept as text.
 */
package com.tortalix.business.patientinfo.model;

/**
 * 检验报告日期
 */
public class LISDate {
    private String id;
    private String date;

    public String getId() {
        return id;
    }

    public String getDate() {
        return date;
    }
}
