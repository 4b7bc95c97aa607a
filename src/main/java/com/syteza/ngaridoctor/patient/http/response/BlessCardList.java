package com.syteza.ngaridoctor.patient.http.response;

import java.io.Serializable;

/**
 * A doctor-ranking result (BlessCardList) as the server returns it.
 */
public class BlessCardList implements Serializable {
}
