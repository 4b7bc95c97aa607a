/*
 * Posts one page request; start and limit travel as given, with no check for negative or zero
 * values.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Loads one page of the doctor's patients.
 * Posts pm.relationDoctor.findPatientList.
 */
public class PatientListRequest extends RpcAction {

    private int doctorId;
    private int start;
    private int limit;

    public PatientListRequest(Activity activity, int doctorId, int start, int limit) {
        super(activity);
        this.doctorId = doctorId;
        this.start = start;
        this.limit = limit;
    }

    @Override
    public void execute() {
        // The positional body order is doctorId, start, limit.
        post("pm.relationDoctor", "findPatientList", doctorId, start, limit);
    }
}
