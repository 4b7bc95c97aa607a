/*
 * Appointment source dates grouped under one organ and profession name. There are only getters,
 * and dateSource may be null, so callers check it before walking the list.
 */
package com.syteza.ngaridoctor.http.model;

import java.io.Serializable;
import java.util.List;

/**
 * 按机构专科分组的号源
 */
public class GroupAppointResource implements Serializable {
    private String organName;
    private String professionName;
    private List<AppointSourceDate> dateSource;

    public String getOrganName() {
        return organName;
    }

    public String getProfessionName() {
        return professionName;
    }

    public List<AppointSourceDate> getDateSource() {
        return dateSource;
    }
}
