/*
 * ARouter IProvider contract with four startPatientInfo overloads. Two accept any Context, and two
 * require an Activity and add an isSend flag, one of which also takes an int typeString.
 */
package com.syteza.ngaridoctor.moduleservice;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * 启动患者服务
 */
public interface StartPatientInfoService extends IProvider {
    void startPatientInfo(Context context, String patientID);

    /**
     * 打开患者信息页面
     */
    void startPatientInfo(Activity context, String patientID, boolean isSend, int typeString);

    /**
     * Unlike the other overloads, this one names its String parameter doctorId and adds an isStick
     * int.
     */
    void startPatientInfo(Context context, String doctorId, int isStick);

    void startPatientInfo(Activity context, String patientID, boolean isSend);

}
