/*
 * Holds the cancel arguments until execute passes them to post in the order record id, doctor id,
 * doctor name, reason; nothing is sent before execute.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Cancels an appointment record with the doctor's reason.
 * Posts appoint.requestAppointRecordService.cancelAppointRecord.
 */
public class AppointCancelRequest extends RpcAction {

    private int appointRecordId;
    /**
     * Unlike the int record id, the doctor id is kept as a String and passed on exactly as given.
     */
    private String doctorId;
    private String doctorName;
    private String cancelReason;

    public AppointCancelRequest(Activity activity, int appointRecordId, String doctorId, String doctorName, String cancelReason) {
        super(activity);
        this.appointRecordId = appointRecordId;
        this.doctorId = doctorId;
        this.doctorName = doctorName;
        this.cancelReason = cancelReason;
    }

    @Override
    public void execute() {
        post("appoint.requestAppointRecordService", "cancelAppointRecord", appointRecordId, doctorId, doctorName, cancelReason);
    }
}
