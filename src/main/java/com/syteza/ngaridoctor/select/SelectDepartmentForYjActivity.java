package com.syteza.ngaridoctor.select;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;

import eh.entity.base.Department;

/**
 * The departments of a hospital for a medical-technology request; a pick opens that department's
 * doctor list of the same kind.
 */
@Route(path = "/select/departlist_yj")
public class SelectDepartmentForYjActivity extends SelectDepartmentActivity {

    @Override
    protected void openDoctors(Department department) {
        ARouter.getInstance().build("/select/doctorlistfordepart_yj").withInt("KEY_DATA_INTEGER", bussType)
                .withSerializable("KEY_DATA_SERIALIZABLE", department).navigation(getActivity());
    }
}
