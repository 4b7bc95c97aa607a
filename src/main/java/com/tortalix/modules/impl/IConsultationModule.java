/*
 * Declares the consultation module path and two screen paths under the /consultation prefix, with
 * no Bundle keys declared for either screen.
 */
package com.tortalix.modules.impl;

import com.tortalix.modules.BaseModule;

/**
 * @description: 会诊服务
 */
public interface IConsultationModule extends BaseModule {

    String MODULE_NAME = "/consultation/ConsultationModule";

    interface TodayConsultationActivity {
        String ACTIVITY_NAME = "/consultation/activity/TodayConsultationActivity";
    }

    interface ConsultationEntranceActivity {
        String ACTIVITY_NAME = "/consultation/activity/ConsultationEntranceActivity";
    }

}
