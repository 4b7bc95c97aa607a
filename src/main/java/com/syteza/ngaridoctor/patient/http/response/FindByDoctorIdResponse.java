/*
 * Serializable bean holding a nullable Integer id, a doctor id, a text field and an int open flag.
 */
package com.syteza.ngaridoctor.patient.http.response;

import java.io.Serializable;

public class FindByDoctorIdResponse implements Serializable {

    public Integer id;
    public int doctorId;
    public String words;
    public int isOpen;
}
