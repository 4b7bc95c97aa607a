package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Loads one page of the doctor's consultations of a type and status.
 * Posts mc.meetClinicService.findMeetClinicList.
 */
public class MeetClinicListRequest extends RpcAction {

    private final String method;
    private int doctorId;
    private int type;
    private int status;
    private int start;
    private int limit;

    public MeetClinicListRequest(Activity activity, int doctorId, int type, int status, int start, int limit) {
        this(activity, "findMeetClinicList", doctorId, type, status, start, limit);
    }

    /** For the other lists of the service that take the same arguments under another method. */
    protected MeetClinicListRequest(Activity activity, String method, int doctorId, int type, int status, int start, int limit) {
        super(activity);
        this.method = method;
        this.doctorId = doctorId;
        this.type = type;
        this.status = status;
        this.start = start;
        this.limit = limit;
    }

    @Override
    public void execute() {
        post("mc.meetClinicService", method, doctorId, type, status, start, limit);
    }
}
