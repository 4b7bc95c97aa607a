/*
 * Stores one doctor id and posts it as the only argument when execute runs; constructing the
 * action sends nothing.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Loads the doctor's work places.
 * Posts basic.employmentService.findWorkPlacesByDoctorId.
 */
public class WorkPlaceRequest extends RpcAction {

    private int doctorId;

    public WorkPlaceRequest(Activity activity, int doctorId) {
        super(activity);
        this.doctorId = doctorId;
    }

    @Override
    public void execute() {
        post("basic.employmentService", "findWorkPlacesByDoctorId", doctorId);
    }
}
