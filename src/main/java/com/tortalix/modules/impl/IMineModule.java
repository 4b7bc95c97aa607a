/*
 * Lists paths for the critical-value, application and operation screens, with Bundle keys declared
 * only for the two detail screens.
 */
package com.tortalix.modules.impl;

import com.tortalix.modules.BaseModule;

/**
 * @description: 我的服务
 */
public interface IMineModule extends BaseModule {

    String MODULE_NAME = "/mine/MineModule";

    interface CriticalValueActivity {
        String ACTIVITY_NAME = "/mine/activity/CriticalValueActivity";
    }

    interface CriticalValueDetailActivity {
        String ACTIVITY_NAME = "/mine/activity/CriticalValueDetailActivity";

        interface Intent {
            String PATID_STRING = "patid";
            String ID_STRING = "id";
        }
    }

    interface MyApplyActivity {
        String ACTIVITY_NAME = "/mine/activity/MyApplyActivity";
    }

    interface TodayOperationActivity {
        String ACTIVITY_NAME = "/mine/activity/TodayOperationActivity";
    }

    interface OperationDetailActivity {
        String ACTIVITY_NAME = "/mine/activity/OperationDetailActivity";

        interface Intent {
            String PATID_STRING = "patid";
            /**
             * Same id literal as CriticalValueDetailActivity's ID_STRING, but this constant's name
             * marks an int, so sender and reader must agree on the value type.
             */
            String ID_INT = "id";
        }
    }
}
