/*
 * Re-posts a transfer lookup with transferId then doctorId as the body.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Reloads a transfer for the doctor.
 * Posts ts.transferService.getTransferDetail.
 */
public class RefreshTransferAction extends RpcAction {

    /**
     * Boxed, so a null id is allowed and is sent as JSON null.
     */
    private Integer transferId;
    private int doctorId;

    public RefreshTransferAction(Activity activity, Integer transferId, int doctorId) {
        super(activity);
        this.transferId = transferId;
        this.doctorId = doctorId;
    }

    @Override
    public void execute() {
        post("ts.transferService", "getTransferDetail", transferId, doctorId);
    }
}
