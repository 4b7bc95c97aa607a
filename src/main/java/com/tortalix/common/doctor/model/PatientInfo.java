/*
 * Holds one inpatient's details in fields that are read-only apart from gzbz, plus a flag that
 * marks a placeholder instance used before the real details arrive.
 */
package com.tortalix.common.doctor.model;

/**
 * 住院病人
 */
public class PatientInfo {

    /**
     * 病人ID
     */
    private String patid;
    private String name;
    private String sex;
    private String age;
    /**
     * 床号
     */
    private String bed;
    /**
     * 病人状态
     */
    private int brzt;
    /**
     * 入院日期
     */
    private String ryrq;
    /**
     * 出院日期
     */
    private String cyrq;
    /**
     * 主治医生名称
     */
    private String zzysmc;
    /**
     * 诊断名称
     */
    private String zdmc;
    /**
     * 关注标志
     */
    private boolean gzbz;
    /**
     * 占位实例(病人信息尚未取得)
     */
    private transient boolean unable;

    /**
     * 病人信息取得之前使用的占位实例
     */
    public static PatientInfo newUnableInstance() {
        // All other fields keep their defaults (null strings, 0 and false), so unable() is what
        // tells a placeholder apart from a real patient.
        PatientInfo info = new PatientInfo();
        info.unable = true;
        return info;
    }

    /**
     * The field is transient, so serialization skips it and any deserialized instance reports
     * false here.
     */
    public boolean unable() {
        return unable;
    }

    public String getPatid() {
        return patid;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getAge() {
        return age;
    }

    public String getBed() {
        return bed;
    }

    public int getBrzt() {
        return brzt;
    }

    public String getRyrq() {
        return ryrq;
    }

    public String getCyrq() {
        return cyrq;
    }

    public String getZzysmc() {
        return zzysmc;
    }

    public String getZdmc() {
        return zdmc;
    }

    public boolean getGzbz() {
        return gzbz;
    }

    /**
     * gzbz is the only field with a setter, so it is the only value that can change after the
     * object is built.
     */
    public void setGzbz(boolean gzbz) {
        this.gzbz = gzbz;
    }
}
