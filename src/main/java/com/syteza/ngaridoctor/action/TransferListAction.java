package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Loads one page of the doctor's transfers of a type, for one patient when mpiId is set.
 * Posts ts.transferService.findTransferList.
 */
public class TransferListAction extends RpcAction {

    private String doctorId;
    private int type;
    private int start;
    private String mpiId;

    public TransferListAction(Activity activity, String doctorId, int type, int start, String mpiId) {
        super(activity);
        this.doctorId = doctorId;
        this.type = type;
        this.start = start;
        this.mpiId = mpiId;
    }

    @Override
    public void execute() {
        post("ts.transferService", "findTransferList", doctorId, type, start, mpiId);
    }
}
