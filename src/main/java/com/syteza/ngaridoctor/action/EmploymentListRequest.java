package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Loads the doctor's employments (the organs where the doctor may prescribe).
 * Posts basic.employmentService.findEmploymentListByDoctorId.
 */
public class EmploymentListRequest extends RpcAction {

    private int doctorId;

    public EmploymentListRequest(Activity activity, int doctorId) {
        super(activity);
        this.doctorId = doctorId;
    }

    @Override
    public void execute() {
        post("basic.employmentService", "findEmploymentListByDoctorId", doctorId);
    }
}
