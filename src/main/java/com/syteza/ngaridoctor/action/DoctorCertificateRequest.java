package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Loads the doctor with employment and certificate data.
 * Posts basic.doctorService.getByDoctorId.
 */
public class DoctorCertificateRequest extends RpcAction {

    private int doctorId;

    public DoctorCertificateRequest(Activity activity, int doctorId) {
        super(activity);
        this.doctorId = doctorId;
    }

    @Override
    public void execute() {
        post("basic.doctorService", "getByDoctorId", doctorId);
    }
}
