package com.syteza.ngaridoctor.patient.http.request;

import java.io.Serializable;

/**
 * Which doctor's ranking, likes or medals to query.
 */
public class RankingQueryVO implements Serializable {
    public int doctorId;
}
