/*
 * ARouter IProvider contract that starts a seal upload for a doctor ID from an activity.
 */
package com.syteza.ngaridoctor.moduleservice;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface UploadSealService extends IProvider {
    void uploadSeal(Activity activity, String doctorID);
}
