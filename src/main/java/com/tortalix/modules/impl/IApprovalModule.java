/*
 * Holds path and extra-key constants for the approval screens. Each ACTIVITY_NAME string fits the
 * activityPath parameter of IRouter's startActivity methods, and each nested Intent holds the
 * Bundle keys for that screen.
 */
package com.tortalix.modules.impl;

import com.tortalix.modules.BaseModule;

/**
 * @description: 审批服务
 */
public interface IApprovalModule extends BaseModule {

    String MODULE_NAME = "/approval/ApprovalModule";

    interface DeviceApprovalActivity {
        String ACTIVITY_NAME = "/approval/activity/DeviceApprovalActivity";
    }

    interface ApprovalActivity {
        String ACTIVITY_NAME = "/approval/activity/ApprovalActivity";
    }

    interface EMRUnFileActivity {
        String ACTIVITY_NAME = "/approval/activity/EMRUnFileActivity";
    }

    interface EMRUnFileDetailActivity {
        String ACTIVITY_NAME = "/approval/activity/EMRUnFileDetailActivity";

        /**
         * Keys are plain strings, so the receiving screen must read the same literal; patid and id
         * recur in other detail screens.
         */
        interface Intent {
            String PATID_STRING = "patid";
            String ID_STRING = "id";
        }
    }

    interface AntibioticDetailActivity {
        String ACTIVITY_NAME = "/approval/activity/AntibioticDetailActivity";

        interface Intent {
            String PATID_STRING = "patid";
            String ID_STRING = "id";
        }
    }
}
