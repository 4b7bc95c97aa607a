package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Asks whether the consult can still be handled by the doctor.
 * Posts consult.consultService.checkConsult.
 */
public class ConsultCheckRequest extends RpcAction {

    private int consultId;

    public ConsultCheckRequest(Activity activity, int consultId) {
        super(activity);
        this.consultId = consultId;
    }

    @Override
    public void execute() {
        post("consult.consultService", "checkConsult", consultId);
    }
}
