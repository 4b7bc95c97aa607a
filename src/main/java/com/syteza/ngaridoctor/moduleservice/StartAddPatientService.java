/*
 * ARouter IProvider contract for starting the add-patient flow for a doctor ID. The second
 * overload adds an isNeedPush int.
 */
package com.syteza.ngaridoctor.moduleservice;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface StartAddPatientService extends IProvider {
    void addPatientInfo(Context context, String doctorID);
    void addPatientInfo(Context context, String doctorID, int isNeedPush);
}
