package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Loads the patients bound to the doctor.
 * Posts pm.relationDoctor.findBondPatients.
 */
public class BondRequest extends RpcAction {

    private int doctorId;

    public BondRequest(Activity activity, int doctorId) {
        super(activity);
        this.doctorId = doctorId;
    }

    @Override
    public void execute() {
        post("pm.relationDoctor", "findBondPatients", doctorId);
    }
}
