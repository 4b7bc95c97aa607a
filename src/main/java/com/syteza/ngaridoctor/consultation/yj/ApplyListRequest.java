package com.syteza.ngaridoctor.consultation.yj;

import android.app.Activity;

import com.syteza.ngaridoctor.action.MeetClinicListRequest;

/**
 * 我发起的会诊单列表（一页）：与会诊首页的申请列表是同一个查询，按类型和状态分区。
 */
public class ApplyListRequest extends MeetClinicListRequest {

    public ApplyListRequest(Activity activity, int doctorId, int type, int status, int start, int limit) {
        super(activity, doctorId, type, status, start, limit);
    }
}
