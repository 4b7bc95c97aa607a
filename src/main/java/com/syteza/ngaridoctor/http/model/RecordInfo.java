/*
 * Display texts for an appointment: doctor, organ and department, clinicPrice as a double, the end
 * time, and the accepting doctor and organ texts.
 */
package com.syteza.ngaridoctor.http.model;

import java.io.Serializable;

/**
 * 预约单展示信息
 */
public class RecordInfo implements Serializable {
    public String doctorIdText;
    public String organIdText;
    public String appointDepartName;
    public double clinicPrice;
    public String endTime;
    public String acceptsDoctorText;
    public String acceptsOrganText;
}
