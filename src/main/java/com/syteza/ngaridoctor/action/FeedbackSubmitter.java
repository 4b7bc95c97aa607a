/*
 * Keeps the feedback list by reference and posts it whole on execute; submit only calls execute,
 * so both send the same request.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

import eh.entity.base.PatientFeedback;

import java.util.List;

/**
 * Sends the doctor's feedback on consultation advice.
 * Posts eh.feedbackService.addFeedbacks.
 */
public class FeedbackSubmitter extends RpcAction {

    private List<PatientFeedback> feedbacks;

    public FeedbackSubmitter(Activity activity, List<PatientFeedback> feedbacks) {
        super(activity);
        this.feedbacks = feedbacks;
    }

    @Override
    public void execute() {
        post("eh.feedbackService", "addFeedbacks", feedbacks);
    }

    public void submit() {
        execute();
    }
}
