/*
 * Guards actions that need a patient's certificate. Each method shows a confirm dialog and returns
 * false when the certificate is empty, and returns true otherwise. The two methods differ only in
 * the message text: a string resource versus a fixed message.
 */
package com.syteza.ngaridoctor.publicmodule;

import android.app.Activity;

import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.utils.StringUtils;
import com.android.syslib.R;

import eh.entity.mpi.Patient;

public class PatientValidator {

    public static boolean hasIdCard(Patient p, Activity activity) {
        if (StringUtils.isEmpty(p.certificate)) {
            CustomDialog.showConfirm(activity, activity.getResources().getString(R.string.hint_dialog_patient_noidcard), null);
            return false;
        }
        return true;
    }

    /**
     * 发起业务时验证
     */
    public static boolean checkIdCardWithMessage(Patient p, Activity activity) {
        if (StringUtils.isEmpty(p.certificate)) {
            CustomDialog.showConfirm(activity, "该患者还未填写身份证信息，不能发起业务", null);
            return false;
        }
        return true;
    }

}
