package com.syteza.ngaridoctor.select;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;

import eh.entity.base.Department;

/**
 * The departments of a hospital (organId) where a patient is received; a pick opens its doctors in
 * receive mode, which report the doctor with the organ and department.
 */
@Route(path = "/select/departforreceive")
public class DepartListForReceiveActivity extends SelectDepartmentActivity {

    @Override
    protected void openDoctors(Department department) {
        ARouter.getInstance().build("/select/doctorlistfordepart").withInt("KEY_DATA_INTEGER", bussType)
                .withBoolean("isReceive", true).withSerializable("KEY_DATA_SERIALIZABLE", department).navigation(getActivity());
    }
}
