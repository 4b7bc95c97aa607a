package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Loads one page of the patients who came by scanning the doctor's code and have no label yet.
 * Posts pm.relationDoctor.findScanCodePatients.
 */
public class FindScancodePatientsAction extends RpcAction {

    private int doctorId;
    private int start;
    private int limit;

    public FindScancodePatientsAction(Activity activity, int doctorId, int start, int limit) {
        super(activity);
        this.doctorId = doctorId;
        this.start = start;
        this.limit = limit;
    }

    @Override
    public void execute() {
        post("pm.relationDoctor", "findScanCodePatients", doctorId, start, limit);
    }
}
