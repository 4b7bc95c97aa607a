/*
 * A patient found by ID document, together with a user name and a WeChat name string.
 */
package com.syteza.ngaridoctor.http.response_legency;

import eh.entity.mpi.Patient;
import java.io.Serializable;

/**
 * 按证件找到的患者
 */
public class DoctorFoundPatient implements Serializable {
    public Patient patient;
    public String userName;
    public String wxName;
}
