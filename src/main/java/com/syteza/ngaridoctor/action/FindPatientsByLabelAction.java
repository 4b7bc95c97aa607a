/*
 * Holds a paged label query and posts it each time execute() runs.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Loads one page of the patients under a label.
 * Posts pm.relationDoctor.findPatientsByLabel.
 */
public class FindPatientsByLabelAction extends RpcAction {

    private int doctorId;
    private String labelName;
    private int start;

    public FindPatientsByLabelAction(Activity activity, int doctorId, String labelName, int start) {
        super(activity);
        this.doctorId = doctorId;
        this.labelName = labelName;
        this.start = start;
    }

    @Override
    public void execute() {
        // The body is positional, so the order doctorId, labelName, start matters; a null
        // labelName is written as JSON null.
        post("pm.relationDoctor", "findPatientsByLabel", doctorId, labelName, start);
    }
}
