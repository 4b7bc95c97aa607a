package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Loads one page of the doctor's (or team's) related patients from start.
 * Posts pm.relationDoctor.findAllRelationPatients.
 */
public class AllPatientsAction extends RpcAction {

    private int doctorId;
    private int start;

    public AllPatientsAction(Activity activity, int doctorId, int start) {
        super(activity);
        this.doctorId = doctorId;
        this.start = start;
    }

    @Override
    public void execute() {
        post("pm.relationDoctor", "findAllRelationPatients", doctorId, start);
    }
}
