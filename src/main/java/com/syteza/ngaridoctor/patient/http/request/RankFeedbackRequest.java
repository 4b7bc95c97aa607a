package com.syteza.ngaridoctor.patient.http.request;

import java.io.Serializable;

/**
 * A like from one doctor (fromDoctorId) to another (doctorId).
 */
public class RankFeedbackRequest implements Serializable {
    public int doctorId;
    public int fromDoctorId;
}
