package com.syteza.ngaridoctor.patient.http.response;

import eh.entity.base.Doctor;

import java.io.Serializable;

/**
 * A doctor's place in the ranking: the doctor, the rank and the likes received.
 */
public class RankingInfo implements Serializable {
    public Doctor doctor;
    public int rank;
    public int thumbsUpNum;
}
