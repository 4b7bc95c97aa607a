/*
 * Serializable holder pairing a Doctor with an isAdd flag, both public fields.
 */
package com.syteza.ngaridoctor.event;

import eh.entity.base.Doctor;

import java.io.Serializable;

public class InviteDoctorEvent implements Serializable {
    public Doctor doctor;
    public boolean isAdd;
}
