package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Loads one page of the doctor's concerned patients, filtered by name when it is not empty.
 * Posts pm.relationDoctor.findAllConcernedPatient.
 */
public class DoctorPatientListRequest extends RpcAction {

    private int doctorId;
    private int start;
    private int limit;
    private String name;

    public DoctorPatientListRequest(Activity activity, int doctorId, int start, int limit, String name) {
        super(activity);
        this.doctorId = doctorId;
        this.start = start;
        this.limit = limit;
        this.name = name;
    }

    @Override
    public void execute() {
        post("pm.relationDoctor", "findAllConcernedPatient", doctorId, name, start, limit);
    }
}
