package com.syteza.ngaridoctor.patient.http.response;

import java.io.Serializable;

/**
 * A doctor-ranking result (RankingMedal) as the server returns it.
 */
public class RankingMedal implements Serializable {
}
