package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Loads one page of the consults the doctor may prescribe for.
 * Posts consult.consultService.findConsultListForRecipe.
 */
public class InquireListAction extends RpcAction {

    private int doctorId;
    private int start;

    public InquireListAction(Activity activity, int doctorId, int start) {
        super(activity);
        this.doctorId = doctorId;
        this.start = start;
    }

    @Override
    public void execute() {
        post("consult.consultService", "findConsultListForRecipe", doctorId, start);
    }
}
