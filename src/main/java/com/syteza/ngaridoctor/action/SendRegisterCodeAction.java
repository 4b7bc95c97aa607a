package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Sends the SMS code for registering the mobile.
 * Posts eh.doctorAppRegisterService.sendVcodeForDoctorRegister.
 */
public class SendRegisterCodeAction extends RpcAction {

    private String mobile;

    public SendRegisterCodeAction(Activity activity, String mobile) {
        super(activity);
        this.mobile = mobile;
    }

    @Override
    public void execute() {
        post("eh.doctorAppRegisterService", "sendVcodeForDoctorRegister", mobile);
    }
}
