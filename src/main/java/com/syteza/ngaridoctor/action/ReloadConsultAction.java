/*
 * Posts appId then consultId as the body each time execute() runs.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Reopens a consult of the given app.
 * Posts consult.consultService.reloadConsult.
 */
public class ReloadConsultAction extends RpcAction {

    /**
     * A string sent as given; null becomes JSON null in the first body slot.
     */
    private String appId;
    private int consultId;

    public ReloadConsultAction(Activity activity, String appId, int consultId) {
        super(activity);
        this.appId = appId;
        this.consultId = consultId;
    }

    @Override
    public void execute() {
        post("consult.consultService", "reloadConsult", appId, consultId);
    }
}
