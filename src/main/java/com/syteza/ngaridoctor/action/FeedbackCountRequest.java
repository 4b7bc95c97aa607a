package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Loads the number of praises the doctor received.
 * Posts eh.feedbackService.getNumByDoctor.
 */
public class FeedbackCountRequest extends RpcAction {

    private int doctorId;

    public FeedbackCountRequest(Activity activity, int doctorId) {
        super(activity);
        this.doctorId = doctorId;
    }

    @Override
    public void execute() {
        post("eh.feedbackService", "getNumByDoctor", doctorId);
    }
}
