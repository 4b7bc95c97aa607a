/*
 * Opens the patient list or the patient info screen by looking up a module in ModuleManager and
 * starting a routed activity on it.
 */
package com.tortalix.business.support.deptspatient;

import android.content.Context;
import android.os.Bundle;

import com.tortalix.common.module.ModuleManager;

public class RouterHelper {

    /**
     * 打开患者列表
     * @param context Context
     */
    public static void goToPatientList(Context context) {
        ModuleManager.get("/deptspatient/DeptsPatientModule")
                .startActivity(context, "/checkroom/activity/PatientListActivity");
    }

    /**
     * 打开患者信息页
     * @param context Context
     */
    public static void goToPatientInfo(Context context, String patid) {
        // The id travels under the key "patid", so any reader must use that exact key.
        Bundle bundle = new Bundle();
        bundle.putString("patid", patid);
        ModuleManager.get("/patientinfo/PatientInfoModule")
                .startActivity(context, "/patientinfo/activity/PatientInfoActivity", bundle);
    }

}
