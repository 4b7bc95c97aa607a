package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Loads the doctor with the data the doctor may see of itself.
 * Posts basic.doctorService.getByDoctorIdOnlyDoctor.
 */
public class GetDoctorInfoWithAuthAction extends RpcAction {

    private int doctorId;

    public GetDoctorInfoWithAuthAction(Activity activity, int doctorId) {
        super(activity);
        this.doctorId = doctorId;
    }

    @Override
    public void execute() {
        post("basic.doctorService", "getByDoctorIdOnlyDoctor", doctorId);
    }
}
