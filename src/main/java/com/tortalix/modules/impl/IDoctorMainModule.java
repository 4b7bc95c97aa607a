/*
 * Declares fixed paths for the home, login and start screens. It also adds getHomeActivity, so the
 * home path can come from the implementing module rather than only from the HomeActivity constant.
 */
package com.tortalix.modules.impl;

import com.tortalix.modules.BaseModule;

/**
 * 医生大主体服务
 */
public interface IDoctorMainModule extends BaseModule {

    String MODULE_NAME = "/doctor/DoctorMainModule";

    interface HomeActivity {
        String ACTIVITY_NAME = "/doctor/activity/HomeActivity";
    }

    /**
     * @return 获取首页（Activity）的实际路径
     */
    String getHomeActivity();

    interface LoginActivity {
        String ACTIVITY_NAME = "/doctor/activity/LoginActivity";
    }

    interface StartActivity {
        String ACTIVITY_NAME = "/doctor/activity/StartActivity";
    }
}
