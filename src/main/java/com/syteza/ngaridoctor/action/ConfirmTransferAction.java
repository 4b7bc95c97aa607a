/*
 * Passes the transfer and its admission details as two objects to post, in that order, when
 * execute runs; only the references are kept, so changes made to either object before execute are
 * what post receives.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

import eh.entity.bus.AppointInhosp;
import eh.entity.bus.Transfer;

/**
 * Confirms an in-hospital transfer with its admission details.
 * Posts ts.transferService.confirmInhospTransfer.
 */
public class ConfirmTransferAction extends RpcAction {

    private Transfer transfer;
    private AppointInhosp inhosp;

    public ConfirmTransferAction(Activity activity, Transfer transfer, AppointInhosp inhosp) {
        super(activity);
        this.transfer = transfer;
        this.inhosp = inhosp;
    }

    @Override
    public void execute() {
        post("ts.transferService", "confirmInhospTransfer", transfer, inhosp);
    }
}
