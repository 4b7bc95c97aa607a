/*
 * Posts a paged follow-up search: the four fields go out in constructor order as the body array.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Searches the doctor's follow-up patients of a search type.
 * Posts pm.relationDoctor.searchFollowPatients.
 */
public class FollowPatientSearch extends RpcAction {

    private int doctorId;
    private int searchType;
    private int start;
    private String content;

    public FollowPatientSearch(Activity activity, int doctorId, int searchType, int start, String content) {
        super(activity);
        this.doctorId = doctorId;
        this.searchType = searchType;
        this.start = start;
        this.content = content;
    }

    @Override
    public void execute() {
        // content is last; a null content is sent as JSON null, not omitted, and searchType goes
        // through unchecked.
        post("pm.relationDoctor", "searchFollowPatients", doctorId, searchType, start, content);
    }
}
