/*
 * Read-only category with an id, a title, a count num and a writeable flag; num reads 0 and
 * writeable reads false when never set.
 */
package com.tortalix.business.patientinfo.model;

/**
 * 病历分类
 */
public class EMRCategory {
    private String id;
    private String title;
    private int num;
    private boolean writeable;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getNum() {
        return num;
    }

    public boolean isWriteable() {
        return writeable;
    }
}
