/*
 * Posts the doctor id as the only body element each time execute() runs; an HTTP error is shown
 * through the activity, if any, before failCallback.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Loads the logged-in doctor's user information.
 * Posts eh.doctorAppLoginService.getLoginUserInfo.
 */
public class LoginUserInfoAction extends RpcAction {

    private int doctorId;

    public LoginUserInfoAction(Activity activity, int doctorId) {
        super(activity);
        this.doctorId = doctorId;
    }

    @Override
    public void execute() {
        post("eh.doctorAppLoginService", "getLoginUserInfo", doctorId);
    }
}
