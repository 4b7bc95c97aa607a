package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Loads one page of the doctor's patients that have no label.
 * Posts pm.relationDoctor.findNotAddLabelPatients.
 */
public class FindSignedPatientsAction extends RpcAction {

    private int doctorId;
    private int start;

    public FindSignedPatientsAction(Activity activity, int doctorId, int start) {
        super(activity);
        this.doctorId = doctorId;
        this.start = start;
    }

    @Override
    public void execute() {
        post("pm.relationDoctor", "findNotAddLabelPatients", doctorId, start);
    }
}
