package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Loads the doctor's QR code ticket and its url.
 * Posts basic.doctorService.getTicketAndUrlByDoctorId.
 */
public class GetTicketAndUrlAction extends RpcAction {

    private int doctorId;

    public GetTicketAndUrlAction(Activity activity, int doctorId) {
        super(activity);
        this.doctorId = doctorId;
    }

    @Override
    public void execute() {
        post("basic.doctorService", "getTicketAndUrlByDoctorId", doctorId);
    }
}
