/*
 * Posts a one-element body with the consult id each time execute() runs, so calling it twice sends
 * two requests.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Finishes a consult.
 * Posts consult.consultService.finishConsult.
 */
public class FinishConsultAction extends RpcAction {

    private int consultId;

    public FinishConsultAction(Activity activity, int consultId) {
        super(activity);
        this.consultId = consultId;
    }

    @Override
    public void execute() {
        post("consult.consultService", "finishConsult", consultId);
    }
}
