/*
 * Translates a server command code, a target string and a patient id into a destination in the
 * patient-info module, then starts it through ModuleManager. SpeechActivity calls it for a single
 * match, and ResultListView calls it when a row is tapped. Every destination receives patid, and
 * most of them also receive the tab to open.
 */
package com.tortalix.business.deptspatient.activity.speech;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.tortalix.business.deptspatient.model.EMR;
import com.tortalix.common.module.ModuleManager;
import com.tortalix.lib.common.util.JSON;

public final class VoiceCommandRouter {
    public static void navigate(Context context, String code, String target, String patid) {
        // Lookups by patient name or bed number are treated as requests to view that patient's
        // medical record.
        if (TextUtils.equals(code, "VIEW_PATIENT_BY_NAME") || TextUtils.equals(code, "VIEW_PATIENT_BY_BED")) {
            code = "VIEW_PATIENT_EMR";
        }
        String path = null;
        Bundle args = new Bundle();
        args.putString("patid", patid);
        // code must not be null, because a Java switch on a null String throws
        // NullPointerException.
        switch (code) {
            case "VIEW_PATIENT_ORDER": {
                // 医嘱
                args.putInt("tabIndex", 2);
                // A target of "0" additionally requests the long-term orders view.
                if (TextUtils.equals(target, "0")) {
                    args.putBoolean("orderLong", true);
                }
                path = "/patientinfo/activity/PatientInfoActivity";
                break;
            }
            case "VIEW_PATIENT_EMR": {
                // 病历
                args.putInt("tabIndex", 0);

                // With no usable target, the record tab of the patient page opens.
                if (TextUtils.isEmpty(target) || TextUtils.equals(target, "null")) {
                    path = "/patientinfo/activity/PatientInfoActivity";
                    break;
                }

                // The target is parsed as EMR JSON. No result or no models opens the patient page.
                // Several models open the progress-notes list for the first model's container and
                // the EMR's name. Exactly one model opens that document directly, using its id and
                // name.
                EMR emr = JSON.parseIgnoreException(target, EMR.class);
                if (emr == null || emr.getModels().size() == 0) {
                    path = "/patientinfo/activity/PatientInfoActivity";
                } else if (emr.getModels().size() > 1) {
                    args.putString("categoryId", ((EMR.Item) emr.getModels().get(0)).getContainer_id());
                    args.putString("categoryName", emr.getName());
                    path = "/patientinfo/activity/ProgressNotesListActivity";
                } else {
                    args.putString("id", ((EMR.Item) emr.getModels().get(0)).getId());
                    args.putString("title", ((EMR.Item) emr.getModels().get(0)).getName());
                    path = "/patientinfo/activity/EMRContentActivity";
                }
                break;
            }
            case "VIEW_PATIENT_NMR": {
                // 护理记录单
                path = "/patientinfo/activity/WebNursingActivity";
                break;
            }
            case "VIEW_PATIENT_TECH_LIS": {
                // 检验结果
                args.putInt("tabIndex", 4);
                path = "/patientinfo/activity/PatientInfoActivity";
                break;
            }
            case "VIEW_PATIENT_TECH_RIS": {
                // 影像结果
                args.putInt("tabIndex", 3);
                path = "/patientinfo/activity/PatientInfoActivity";
                break;
            }
            // An unknown code leaves path null, so nothing is started.
            default: {
                break;
            }
        }
        if (!TextUtils.isEmpty(path)) {
            ModuleManager.get("/patientinfo/PatientInfoModule").startActivity(context, path, args, true);
        }
    }
}
