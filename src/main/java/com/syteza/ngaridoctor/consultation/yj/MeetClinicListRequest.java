/*
 * Reuses the parent request type and changes only the service method name; doctor, type, status
 * and paging values go through unchanged.
 */
package com.syteza.ngaridoctor.consultation.yj;

import android.app.Activity;

/**
 * 我受邀的会诊单列表（一页），按类型和状态分区；与本包外同名的申请列表（“我的申请”）同参，另一个方法。
 * Posts mc.meetClinicService.findMeetClinicResultList.
 */
public class MeetClinicListRequest extends com.syteza.ngaridoctor.action.MeetClinicListRequest {

    public MeetClinicListRequest(Activity activity, int doctorId, int type, int status, int start, int limit) {
        super(activity, "findMeetClinicResultList", doctorId, type, status, start, limit);
    }
}
