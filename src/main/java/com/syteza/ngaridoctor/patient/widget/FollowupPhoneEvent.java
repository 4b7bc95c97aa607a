package com.syteza.ngaridoctor.patient.widget;

import java.io.Serializable;

/**
 * The patient and form of a phone follow-up, carried to the form detail screen.
 */
public class FollowupPhoneEvent implements Serializable {
    public String assessId;
    public String mpid;
    public String mPatientName;
    public String mobile;
    public boolean isPhoneFollow;

    public FollowupPhoneEvent(String assessId, String mpid, String patientName, String mobile, boolean isPhoneFollow) {
        this.assessId = assessId;
        this.mpid = mpid;
        this.mPatientName = patientName;
        this.mobile = mobile;
        this.isPhoneFollow = isPhoneFollow;
    }
}
