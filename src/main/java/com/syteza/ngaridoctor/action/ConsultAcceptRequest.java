package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Loads a consult with its patient before the doctor accepts or opens it.
 * Posts consult.consultService.getConsultAndPatientById.
 */
public class ConsultAcceptRequest extends RpcAction {

    private int consultId;

    public ConsultAcceptRequest(Activity activity, int consultId) {
        super(activity);
        this.consultId = consultId;
    }

    @Override
    public void execute() {
        post("consult.consultService", "getConsultAndPatientById", consultId);
    }
}
