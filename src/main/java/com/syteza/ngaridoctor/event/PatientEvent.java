/*
 * Serializable holder wrapping one Patient, passed to the constructor and exposed as a public
 * field.
 */
package com.syteza.ngaridoctor.event;

import eh.entity.mpi.Patient;

import java.io.Serializable;

public class PatientEvent implements Serializable {
    public Patient patient;

    public PatientEvent(Patient patient) {
        this.patient = patient;
    }
}
