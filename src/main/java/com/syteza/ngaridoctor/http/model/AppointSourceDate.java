/*
 * Holds one date of appointment sources for a doctor in an organ and profession. Most fields are
 * private and have only getters, so app code just reads them. The profession code and name are the
 * only fields that can be set. isHeader and totalNum are public fields that callers write
 * directly.
 */
package com.syteza.ngaridoctor.http.model;

import java.io.Serializable;

/**
 * 号源日期
 */
public class AppointSourceDate implements Serializable {
    public boolean isHeader;
    private int doctorID;
    private int oragnID;
    private String oragnIDText;
    private String professionCode;
    private String professionName;
    private String workDate;
    private String week;
    private int workType;
    private String workTypeText;
    private String sourceLevelText;
    /**
     * price is a double, so sums of prices can carry binary rounding errors.
     */
    private double price;
    private int sourceNum;
    public int totalNum;
    private int cloudClinic;

    public int getDoctorID() {
        return doctorID;
    }

    public int getOragnID() {
        return oragnID;
    }

    public String getOragnIDText() {
        return oragnIDText;
    }

    public String getProfessionCode() {
        return professionCode;
    }

    /**
     * Together with setProfessionName these are the only setters, so the profession can be changed
     * after the object is filled while every other private field stays as received.
     */
    public void setProfessionCode(String professionCode) {
        this.professionCode = professionCode;
    }

    public String getProfessionName() {
        return professionName;
    }

    public void setProfessionName(String professionName) {
        this.professionName = professionName;
    }

    public String getWorkDate() {
        return workDate;
    }

    public String getWeek() {
        return week;
    }

    public int getWorkType() {
        return workType;
    }

    public String getWorkTypeText() {
        return workTypeText;
    }

    public String getSourceLevelText() {
        return sourceLevelText;
    }

    public double getPrice() {
        return price;
    }

    public int getSourceNum() {
        return sourceNum;
    }

    public int getCloudClinic() {
        return cloudClinic;
    }
}
