/*
 * Stores a transfer id and a doctor id and posts them in that order when execute runs.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Loads a transfer for the doctor.
 * Posts ts.transferService.getTransferDetail.
 */
public class TransferDetailAction extends RpcAction {

    /**
     * A boxed Integer, so a null id is stored and passed on as it is; the doctor id is a primitive
     * int and always has a value.
     */
    private Integer transferId;
    private int doctorId;

    public TransferDetailAction(Activity activity, Integer transferId, int doctorId) {
        super(activity);
        this.transferId = transferId;
        this.doctorId = doctorId;
    }

    @Override
    public void execute() {
        post("ts.transferService", "getTransferDetail", transferId, doctorId);
    }
}
