package com.syteza.ngaridoctor.action;

import android.app.Activity;

import com.syteza.ngaridoctor.AppSession;

/**
 * Loads one page of the patients who have an appointment with the logged-in doctor tomorrow.
 * Posts appoint.queryAppointRecordForDocService.findPatientsByDay with day offset 1.
 */
public class TomorrowPatientListRequest extends RpcAction {

    private int start;

    public TomorrowPatientListRequest(Activity activity, int start) {
        super(activity);
        this.start = start;
    }

    @Override
    public void execute() {
        post("appoint.queryAppointRecordForDocService", "findPatientsByDay", Integer.parseInt(AppSession.doctorId), 1, start);
    }
}
