package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Loads one page of all the doctor's patients; flag selects the list as the caller passes it.
 * Posts pm.relationDoctor.findAllPatients.
 */
public class FindAllPatientsAction extends RpcAction {

    private int doctorId;
    private int flag;
    private int start;
    private int limit;

    public FindAllPatientsAction(Activity activity, int doctorId, int flag, int start, int limit) {
        super(activity);
        this.doctorId = doctorId;
        this.flag = flag;
        this.start = start;
        this.limit = limit;
    }

    @Override
    public void execute() {
        post("pm.relationDoctor", "findAllPatients", doctorId, flag, start, limit);
    }
}
