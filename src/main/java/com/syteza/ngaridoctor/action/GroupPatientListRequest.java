package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Loads one page of the patients grouped under the doctor's labels.
 * Posts pm.relationDoctor.findGroupPatients.
 */
public class GroupPatientListRequest extends RpcAction {

    private int doctorId;
    private int start;

    public GroupPatientListRequest(Activity activity, int doctorId, int start) {
        super(activity);
        this.doctorId = doctorId;
        this.start = start;
    }

    @Override
    public void execute() {
        post("pm.relationDoctor", "findGroupPatients", doctorId, start);
    }
}
