/*
 * Row parsed from the page-list response's data array; the list shows its title and deletes it by
 * id.
 */
package com.tortalix.business.patientinfo.model;

/**
 * 病程记录
 */
public class ProgressNotes {
    private String id;
    private String title;
    private boolean titleable;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isTitleable() {
        return titleable;
    }
}
