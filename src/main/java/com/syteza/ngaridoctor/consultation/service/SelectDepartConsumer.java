/*
 * Hands a chosen department on to the doctor list route: the picker calls onDepartmentSelected,
 * and it opens "/consult/doctorlistfordepart" with the department and the integer type passed
 * through unchanged.
 */
package com.syteza.ngaridoctor.consultation.service;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.ngaridoctor.moduleservice.SelectDepartmentConsumerService;

import eh.entity.base.Department;

/**
 * 会诊邀请医生：选好科室后打开该科室的医生列表
 */
@Route(path = "/consult/SelectDepartConsumer")
public class SelectDepartConsumer implements SelectDepartmentConsumerService {

    @Override
    public void onDepartmentSelected(Activity activity, Department department, int type) {
        ARouter.getInstance().build("/consult/doctorlistfordepart")
                .withSerializable("KEY_DATA_SERIALIZABLE", department)
                .withInt("KEY_DATA_INTEGER", type)
                .navigation(activity);
    }

    /**
     * There is nothing to prepare here, since the class keeps no state between calls.
     */
    @Override
    public void init(Context context) {
    }
}
