/*
 * Stores the paging inputs for one tag and posts them when execute runs, naming
 * findAllPatientsByLabelName where TagPatientsAltRequest names the related-patients method.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Loads one page of the patients under a tag.
 * Posts pm.relationDoctor.findAllPatientsByLabelName.
 */
public class TagPatientsRequest extends RpcAction {

    private int doctorId;
    private int start;
    private String tagName;

    public TagPatientsRequest(Activity activity, int doctorId, int start, String tagName) {
        super(activity);
        this.doctorId = doctorId;
        this.start = start;
        this.tagName = tagName;
    }

    @Override
    public void execute() {
        // The order sent is doctorId, tagName, start, unlike the constructor's doctorId, start,
        // tagName.
        post("pm.relationDoctor", "findAllPatientsByLabelName", doctorId, tagName, start);
    }
}
