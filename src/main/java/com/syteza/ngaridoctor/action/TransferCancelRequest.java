/*
 * Keeps one TransferModel and sends it as the only argument when execute runs; it is held by
 * reference, so its fields at that time are what go out.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

import eh.entity.mpi.TransferModel;

/**
 * Cancels a transfer.
 * Posts ts.transferService.cancelTransfer.
 */
public class TransferCancelRequest extends RpcAction {

    private TransferModel model;

    public TransferCancelRequest(Activity activity, TransferModel model) {
        super(activity);
        this.model = model;
    }

    @Override
    public void execute() {
        post("ts.transferService", "cancelTransfer", model);
    }
}
