/*
 * Wraps one id lookup: execute() posts the employment id as the only body element and leaves the
 * answer to the callbacks.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Loads one employment.
 * Posts basic.employmentService.getById.
 */
public class GetEmploymentAction extends RpcAction {

    private int employmentId;

    public GetEmploymentAction(Activity activity, int employmentId) {
        super(activity);
        this.employmentId = employmentId;
    }

    @Override
    public void execute() {
        post("basic.employmentService", "getById", employmentId);
    }
}
