/*
 * Mutable record with a numeric id and the text fields emr_id, patid, file, doctor and
 * create_time, each with a getter and setter, so callers can build one field by field. id is an
 * int, so an unset id reads 0 rather than null; the other fields read null.
 */
package com.tortalix.business.patientinfo.model;

/**
 * 病历图片编辑记录
 */
public class EditEMR {
    private int id;
    private String emr_id;
    private String patid;
    private String file;
    private String doctor;
    private String create_time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEmr_id() {
        return emr_id;
    }

    public void setEmr_id(String emr_id) {
        this.emr_id = emr_id;
    }

    public String getPatid() {
        return patid;
    }

    public void setPatid(String patid) {
        this.patid = patid;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getDoctor() {
        return doctor;
    }

    public void setDoctor(String doctor) {
        this.doctor = doctor;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
}
