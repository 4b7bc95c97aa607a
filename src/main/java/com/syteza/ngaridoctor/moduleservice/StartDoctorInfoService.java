package com.syteza.ngaridoctor.moduleservice;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * Router-exposed provider: opens a doctor's information page (a team's group page).
 */
public interface StartDoctorInfoService extends IProvider {
    void startActivity(Activity activity, int doctorId, boolean finishFlag);
}
