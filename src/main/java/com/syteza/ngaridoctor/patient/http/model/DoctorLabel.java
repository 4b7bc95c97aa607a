package com.syteza.ngaridoctor.patient.http.model;

import java.io.Serializable;

/**
 * A label group to create: its owner (a doctor or a team) and its name.
 */
public class DoctorLabel implements Serializable {
    public String doctorId;
    public String name;
}
