/*
 * Keeps the doctor and the page offset, and posts them as a two-element body when execute() runs.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Loads one page of the doctor's signed patients.
 * Posts pm.relationDoctor.findSignPatientByDoctorIdWithPage.
 */
public class FindSignPatientsAction extends RpcAction {

    private int doctorId;
    private int start;

    public FindSignPatientsAction(Activity activity, int doctorId, int start) {
        super(activity);
        this.doctorId = doctorId;
        this.start = start;
    }

    @Override
    public void execute() {
        // Only the offset is sent; the page size is not set here.
        post("pm.relationDoctor", "findSignPatientByDoctorIdWithPage", doctorId, start);
    }
}
