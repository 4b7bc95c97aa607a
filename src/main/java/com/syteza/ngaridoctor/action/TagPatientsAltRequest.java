/*
 * Stores the paging inputs for one tag and posts them when execute runs; TagPatientsRequest takes
 * the same inputs and differs only in the method it names.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Loads one page of the related patients under a tag.
 * Posts pm.relationDoctor.findRelationPatientsByLabelName.
 */
public class TagPatientsAltRequest extends RpcAction {

    private int doctorId;
    private int start;
    private String tagName;

    public TagPatientsAltRequest(Activity activity, int doctorId, int start, String tagName) {
        super(activity);
        this.doctorId = doctorId;
        this.start = start;
        this.tagName = tagName;
    }

    @Override
    public void execute() {
        // The order sent is doctorId, tagName, start, which is not the constructor's order of
        // doctorId, start, tagName.
        post("pm.relationDoctor", "findRelationPatientsByLabelName", doctorId, tagName, start);
    }
}
