package com.syteza.ngaridoctor.consultation.yj;

import android.app.Activity;

import com.syteza.ngaridoctor.action.MeetClinicListRequest;

/**
 * 我发起的会诊单列表（一页），按类型和状态分区；与“我的会诊”（受邀）列表同参，另一个方法。
 * Posts mc.meetClinicService.findMeetClinicRequestList.
 */
public class ApplyListRequest extends MeetClinicListRequest {
    private final int doctorId;
    private final int type;
    private final int status;
    private final int start;
    private final int limit;

    public ApplyListRequest(Activity activity, int doctorId, int type, int status, int start, int limit) {
        super(activity, doctorId, type, status, start, limit);
        this.doctorId = doctorId;
        this.type = type;
        this.status = status;
        this.start = start;
        this.limit = limit;
    }

    @Override
    public void execute() {
        post("mc.meetClinicService", "findMeetClinicRequestList", doctorId, type, status, start, limit);
    }
}
