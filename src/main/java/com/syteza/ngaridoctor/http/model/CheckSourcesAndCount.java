/*
 * One check appointment slot with its source id, appointment id, order number, work type, and
 * start and end times. All fields are private with getters only, and there are no setters, so app
 * code cannot change them.
 */
package com.syteza.ngaridoctor.http.model;

import java.io.Serializable;

/**
 * 检查号源
 */
public class CheckSourcesAndCount implements Serializable {
    private int chkSourceId;
    private int checkAppointId;
    private int orderNum;
    private int workType;
    private String startTime;
    private String endTime;

    public int getChkSourceId() {
        return chkSourceId;
    }

    public int getCheckAppointId() {
        return checkAppointId;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public int getWorkType() {
        return workType;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
