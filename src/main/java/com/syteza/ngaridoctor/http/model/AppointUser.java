/*
 * Records who started an appointment. It holds patient fields (mpiId, patientName) and doctor
 * fields (doctorId, name, gender, photo, title and organ texts) side by side. All fields are read
 * through getters except organProfessionText, a public field without one.
 */
package com.syteza.ngaridoctor.http.model;

import java.io.Serializable;

/**
 * 预约发起人
 */
public class AppointUser implements Serializable {
    private String mpiId;
    private String patientName;
    /**
     * doctorId is an Integer, so it can be null, and unboxing it into an int then throws.
     */
    private Integer doctorId;
    private String name;
    private String gender;
    private String photo;
    private String proTitleText;
    private String organText;
    public String organProfessionText;

    public String getMpiId() {
        return mpiId;
    }

    public String getPatientName() {
        return patientName;
    }

    public Integer getDoctorId() {
        return doctorId;
    }

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }

    public String getPhoto() {
        return photo;
    }

    public String getProTitleText() {
        return proTitleText;
    }

    public String getOrganText() {
        return organText;
    }
}
