/*
 * Carries one schedule id to post when execute runs; the id is a boxed Integer, so a null is
 * stored and passed on unchanged.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Cancels one follow-up schedule.
 * Posts pm.followUpdateService.cancelSchedule.
 */
public class CancelScheduleTask extends RpcAction {

    private Integer scheduleId;

    public CancelScheduleTask(Activity activity, Integer scheduleId) {
        super(activity);
        this.scheduleId = scheduleId;
    }

    @Override
    public void execute() {
        post("pm.followUpdateService", "cancelSchedule", scheduleId);
    }
}
