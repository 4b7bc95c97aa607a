/*
 * Carries a chosen doctor together with the organ and department ids it was chosen under; the ids
 * are Integers, so either may be null.
 */
package com.syteza.ngaridoctor.http.model;

import eh.entity.base.Doctor;
import java.io.Serializable;

/**
 * 选中医生事件
 */
public class DoctorEvent implements Serializable {
    public Integer organId;
    public Integer deptId;
    public Doctor mDoctor;

    public DoctorEvent(Integer organId, Integer deptId, Doctor doctor) {
        this.organId = organId;
        this.deptId = deptId;
        this.mDoctor = doctor;
    }
}
