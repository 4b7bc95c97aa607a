/*
 * Builds a one-page request for the consultations this doctor started, passing doctorId, type,
 * status, start and limit unchanged to MeetClinicListRequest.
 */
package com.syteza.ngaridoctor.consultation.yj;

import android.app.Activity;

import com.syteza.ngaridoctor.action.MeetClinicListRequest;

/**
 * 我发起的会诊单列表（一页），按类型和状态分区；与“我的会诊”（受邀）列表同参，另一个方法。
 * Posts mc.meetClinicService.findMeetClinicRequestList.
 */
public class ApplyListRequest extends MeetClinicListRequest {

    public ApplyListRequest(Activity activity, int doctorId, int type, int status, int start, int limit) {
        super(activity, "findMeetClinicRequestList", doctorId, type, status, start, limit);
    }
}
