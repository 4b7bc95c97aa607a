/*
 * Keeps one Tixian and sends it as the only argument when execute runs; it is held by reference,
 * so its fields at execute time are what go out.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

import eh.entity.base.Tixian;

/**
 * Applies for a withdrawal.
 * Posts basic.doctorAccountService.applyWithdraw.
 */
public class TixianAction extends RpcAction {

    private Tixian tixian;

    public TixianAction(Activity activity, Tixian tixian) {
        super(activity);
        this.tixian = tixian;
    }

    @Override
    public void execute() {
        post("basic.doctorAccountService", "applyWithdraw", tixian);
    }
}
