/*
 * Keeps one DoctorAccount and posts it unchanged when execute runs, so every field the caller set
 * on it is part of the request, not only the pay mobile.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

import eh.entity.base.DoctorAccount;

/**
 * Saves the doctor's account (its pay mobile).
 * Posts basic.doctorAccountService.updateDoctorAccount.
 */
public class UpdateDoctorAccountAction extends RpcAction {

    private DoctorAccount account;

    public UpdateDoctorAccountAction(Activity activity, DoctorAccount account) {
        super(activity);
        this.account = account;
    }

    @Override
    public void execute() {
        post("basic.doctorAccountService", "updateDoctorAccount", account);
    }
}
