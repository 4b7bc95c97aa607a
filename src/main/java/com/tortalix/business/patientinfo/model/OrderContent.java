/*
 * Read-only set of ten fields: a list of content lines, plus ksrq, tzrq, usage, freq, creator,
 * executor, stop_doctor, state and memo, all text.
 */
package com.tortalix.business.patientinfo.model;

/**
 * 医嘱详情
 */
public class OrderContent {
    /**
     * Not initialised, so getContents returns null, not an empty list, when nothing set it; check
     * before iterating.
     */
    private java.util.List<String> contents;
    private String ksrq;
    private String tzrq;
    private String usage;
    private String freq;
    private String creator;
    private String executor;
    private String stop_doctor;
    private String state;
    private String memo;

    public java.util.List<String> getContents() {
        return contents;
    }

    public String getKsrq() {
        return ksrq;
    }

    public String getTzrq() {
        return tzrq;
    }

    public String getUsage() {
        return usage;
    }

    public String getFreq() {
        return freq;
    }

    public String getCreator() {
        return creator;
    }

    public String getExecutor() {
        return executor;
    }

    public String getStop_doctor() {
        return stop_doctor;
    }

    public String getState() {
        return state;
    }

    public String getMemo() {
        return memo;
    }
}
