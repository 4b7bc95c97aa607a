package com.syteza.ngaridoctor.patient.http.response;

import java.io.Serializable;

/**
 * A doctor-ranking result (DoctorTheme) as the server returns it.
 */
public class DoctorTheme implements Serializable {
}
