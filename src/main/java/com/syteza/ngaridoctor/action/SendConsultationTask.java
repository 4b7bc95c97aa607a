/*
 * Posts meetClinicId then meetClinicResultId as the body; an HTTP error goes to the activity's
 * failure handling, when there is an activity, before failCallback.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Sends the doctor's saved consultation opinion.
 * Posts mc.meetClinicResultService.sendMeetReport.
 */
public class SendConsultationTask extends RpcAction {

    private int meetClinicId;
    private int meetClinicResultId;

    public SendConsultationTask(Activity activity, int meetClinicId, int meetClinicResultId) {
        super(activity);
        this.meetClinicId = meetClinicId;
        this.meetClinicResultId = meetClinicResultId;
    }

    @Override
    public void execute() {
        post("mc.meetClinicResultService", "sendMeetReport", meetClinicId, meetClinicResultId);
    }
}
