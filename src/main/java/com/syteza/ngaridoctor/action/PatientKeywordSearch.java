/*
 * Holds one paged keyword query and posts it on execute().
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Searches the doctor's patients by keyword, one page from start.
 * Posts pm.relationDoctor.searchPatientsByKeyword.
 */
public class PatientKeywordSearch extends RpcAction {

    private int doctorId;
    private int start;
    private String keyword;

    public PatientKeywordSearch(Activity activity, int doctorId, int start, String keyword) {
        super(activity);
        this.doctorId = doctorId;
        this.start = start;
        this.keyword = keyword;
    }

    @Override
    public void execute() {
        // start comes before keyword in the positional body; no page size is sent, and a null
        // keyword goes out as JSON null.
        post("pm.relationDoctor", "searchPatientsByKeyword", doctorId, start, keyword);
    }
}
