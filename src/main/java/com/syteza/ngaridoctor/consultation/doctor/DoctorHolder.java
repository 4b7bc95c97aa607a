/*
 * Plain holder that exposes a mutable list of Doctor entities.
 */
package com.syteza.ngaridoctor.consultation.doctor;

import eh.entity.base.Doctor;

import java.util.ArrayList;

public class DoctorHolder {
    public ArrayList<Doctor> doctors;
}
