/*
 * Posts a refusal when execute() runs; the reason text and the time are sent as the caller built
 * them.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Refuses a transfer with the doctor's reason.
 * Posts ts.transferService.refuseTransfer.
 */
public class RefuseTransferRequest extends RpcAction {

    private int organId;
    private String reason;
    private int transferId;
    private String refuseTime;

    public RefuseTransferRequest(Activity activity, int organId, String reason, int transferId, String refuseTime) {
        super(activity);
        this.organId = organId;
        this.reason = reason;
        this.transferId = transferId;
        this.refuseTime = refuseTime;
    }

    @Override
    public void execute() {
        // The body order is organId, reason, transferId, refuseTime; refuseTime is a string passed
        // unparsed, and null strings become JSON null.
        post("ts.transferService", "refuseTransfer", organId, reason, transferId, refuseTime);
    }
}
