/*
 * Static launcher only: it opens the "/select/hospitallist" route through ARouter, with bussType
 * under the same KEY_DATA_INTEGER extra the doctor list screens read.
 */
package com.syteza.ngaridoctor.inquire.selectDoctor;

import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;

/**
 * 按医院找医生：打开医院列表（选择模块），选中的医生同样经 DoctorSelectListener 回到发起页。
 */
public class SelectHospistalForInquire {

    private SelectHospistalForInquire() {
    }

    public static void start(Context context, int bussType) {
        ARouter.getInstance().build("/select/hospitallist").withInt("KEY_DATA_INTEGER", bussType).navigation(context);
    }
}
