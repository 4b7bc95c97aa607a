package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Searches the doctor's patients by name, one page from start.
 * Posts pm.relationDoctor.searchPatientsWithPage.
 */
public class PatientPageSearch extends RpcAction {

    private int doctorId;
    private int start;
    private String name;

    public PatientPageSearch(Activity activity, int doctorId, int start, String name) {
        super(activity);
        this.doctorId = doctorId;
        this.start = start;
        this.name = name;
    }

    @Override
    public void execute() {
        post("pm.relationDoctor", "searchPatientsWithPage", doctorId, start, name);
    }
}
