/*
 * Hands a chosen department on to the checkable doctor list for a discussion invitation, with the
 * department and integer type as route extras.
 */
package com.syteza.ngaridoctor.consultation.service;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.ngaridoctor.moduleservice.SelectDepartmentConsumerService;

import eh.entity.base.Department;

/**
 * 医生讨论组邀请：选好科室后打开可勾选的医生列表
 */
@Route(path = "/consult/SelectDepartForTalkConsumer")
public class SelectDepartForTalkConsumer implements SelectDepartmentConsumerService {

    @Override
    public void onDepartmentSelected(Activity activity, Department department, int type) {
        // DoctorListForTalkActivity reads the department under this key but never reads the
        // integer extra; with no "groupId" extra, its ticks go into the new-group selection.
        ARouter.getInstance().build("/consult/talkdoctorlist")
                .withSerializable("KEY_DATA_SERIALIZABLE", department)
                .withInt("KEY_DATA_INTEGER", type)
                .navigation(activity);
    }

    @Override
    public void init(Context context) {
    }
}
