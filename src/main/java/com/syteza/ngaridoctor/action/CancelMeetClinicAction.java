/*
 * Stores the consultation id and the reason at construction; execute sends both to post, so the
 * object can be built early and run later.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Cancels a consultation with the given reason.
 * Posts mc.cancelMeetClinic.cancelMeetClinic.
 */
public class CancelMeetClinicAction extends RpcAction {

    private int meetClinicId;
    private String reason;

    public CancelMeetClinicAction(Activity activity, int meetClinicId, String reason) {
        super(activity);
        this.meetClinicId = meetClinicId;
        this.reason = reason;
    }

    @Override
    public void execute() {
        post("mc.cancelMeetClinic", "cancelMeetClinic", meetClinicId, reason);
    }
}
