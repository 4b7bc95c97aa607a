/*
 * Posts the organ id as the sole body element when execute() runs; the raw answer goes to
 * successCallback.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Loads one organ.
 * Posts basic.organService.getByOrganId.
 */
public class OrganInfoRequest extends RpcAction {

    private int organId;

    public OrganInfoRequest(Activity activity, int organId) {
        super(activity);
        this.organId = organId;
    }

    @Override
    public void execute() {
        post("basic.organService", "getByOrganId", organId);
    }
}
