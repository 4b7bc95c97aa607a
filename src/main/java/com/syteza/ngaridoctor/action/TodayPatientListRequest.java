package com.syteza.ngaridoctor.action;

import android.app.Activity;

import com.syteza.ngaridoctor.AppSession;

/**
 * Loads one page of the patients who have an appointment with the logged-in doctor today.
 * Posts appoint.queryAppointRecordForDocService.findPatientsByDay with day offset 0.
 */
public class TodayPatientListRequest extends RpcAction {

    private int start;

    public TodayPatientListRequest(Activity activity, int start) {
        super(activity);
        this.start = start;
    }

    @Override
    public void execute() {
        post("appoint.queryAppointRecordForDocService", "findPatientsByDay", Integer.parseInt(AppSession.doctorId), 0, start);
    }
}
