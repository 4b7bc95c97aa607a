package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Loads the url of the teaching page.
 * Posts eh.appConfigService.getTeachUrl.
 */
public class TeachUrlAction extends RpcAction {

    private int doctorId;

    public TeachUrlAction(Activity activity, int doctorId) {
        super(activity);
        this.doctorId = doctorId;
    }

    @Override
    public void execute() {
        post("eh.appConfigService", "getTeachUrl", doctorId);
    }
}
