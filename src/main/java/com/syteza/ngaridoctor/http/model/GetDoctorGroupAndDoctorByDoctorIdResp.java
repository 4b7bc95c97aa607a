/*
 * Pairs a DoctorGroup with a member Doctor through getters and setters, plus two public boolean
 * flags.
 */
package com.syteza.ngaridoctor.http.model;

import eh.entity.base.Doctor;
import eh.entity.base.DoctorGroup;

import java.io.Serializable;

public class GetDoctorGroupAndDoctorByDoctorIdResp implements Serializable {
    /**
     * The explicit serialVersionUID keeps serialized instances readable after compatible field
     * changes, as long as this value stays unchanged.
     */
    private static final long serialVersionUID = -8453347438013014598L;

    private DoctorGroup doctorGroup;
    private Doctor memberDoctor;

    /**
     * Both flags start false and sit outside the accessor pairs; neither is transient, so both are
     * serialized with the rest.
     */
    public boolean mAdd = false;
    public boolean mCheck = false;

    public void setMemberDoctor(Doctor memberDoctor) {
        this.memberDoctor = memberDoctor;
    }

    public Doctor getMemberDoctor() {
        return memberDoctor;
    }

    public void setDoctorGroup(DoctorGroup doctorGroup) {
        this.doctorGroup = doctorGroup;
    }

    public DoctorGroup getDoctorGroup() {
        return doctorGroup;
    }
}
