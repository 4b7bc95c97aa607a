/*
 * Keeps one Transfer and passes it as the only argument when execute runs; constructing the action
 * sends nothing.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

import eh.entity.bus.Transfer;

/**
 * Sends a transfer request.
 * Posts ts.transferService.requestTransfer.
 */
public class SendTransferAction extends RpcAction {

    /**
     * Held by reference, so the fields set on it up to execute are what go out.
     */
    private Transfer transfer;

    public SendTransferAction(Activity activity, Transfer transfer) {
        super(activity);
        this.transfer = transfer;
    }

    @Override
    public void execute() {
        post("ts.transferService", "requestTransfer", transfer);
    }
}
