package com.syteza.ngaridoctor.patient.http.response;

import java.io.Serializable;

/**
 * A doctor-ranking result (Rankbasics) as the server returns it.
 */
public class Rankbasics implements Serializable {
}
