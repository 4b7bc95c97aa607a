/*
 * Stores the consultation id and the result id at construction and passes both to post,
 * consultation id first, each time execute runs; nothing is checked or sent before execute.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Marks the doctor's part of a consultation as complete.
 * Posts mc.meetClinicResultService.completeMeetClinic.
 */
public class CompleteMeetClinicAction extends RpcAction {

    private int meetClinicId;
    private int meetClinicResultId;

    public CompleteMeetClinicAction(Activity activity, int meetClinicId, int meetClinicResultId) {
        super(activity);
        this.meetClinicId = meetClinicId;
        this.meetClinicResultId = meetClinicResultId;
    }

    @Override
    public void execute() {
        post("mc.meetClinicResultService", "completeMeetClinic", meetClinicId, meetClinicResultId);
    }
}
