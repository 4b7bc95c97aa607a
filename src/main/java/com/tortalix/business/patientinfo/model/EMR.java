/*
 * Read-only record with an id, a title and a creator, each null unless the fields are filled.
 */
package com.tortalix.business.patientinfo.model;

/**
 * 病历记录
 */
public class EMR {
    private String id;
    private String title;
    private String creator;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCreator() {
        return creator;
    }
}
