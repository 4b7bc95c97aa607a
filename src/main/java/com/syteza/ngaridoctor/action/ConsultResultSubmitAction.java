package com.syteza.ngaridoctor.action;

import android.app.Activity;

import eh.entity.bus.MeetClinicResult;

/**
 * Submits the doctor's answer (accept or refuse) to a consultation request.
 * Posts mc.meetClinicResultService.submitMeetClinicResult.
 */
public class ConsultResultSubmitAction extends RpcAction {

    private MeetClinicResult meetClinicResult;

    public ConsultResultSubmitAction(Activity activity, MeetClinicResult meetClinicResult) {
        super(activity);
        this.meetClinicResult = meetClinicResult;
    }

    @Override
    public void execute() {
        post("mc.meetClinicResultService", "submitMeetClinicResult", meetClinicResult);
    }
}
