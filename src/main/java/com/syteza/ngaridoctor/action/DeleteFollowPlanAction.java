/*
 * Keeps the plan id, a String unlike the int ids of the recipe actions, and passes it alone to
 * post when execute runs.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Deletes a follow-up plan.
 * Posts pm.followUpdateService.deleteFollowPlan.
 */
public class DeleteFollowPlanAction extends RpcAction {

    private String planId;

    public DeleteFollowPlanAction(Activity activity, String planId) {
        super(activity);
        this.planId = planId;
    }

    @Override
    public void execute() {
        post("pm.followUpdateService", "deleteFollowPlan", planId);
    }
}
