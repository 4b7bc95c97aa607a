/*
 * Lists path constants for the behavior module and its screens. All of them share the /behavior
 * prefix, and none of these screens declares Bundle keys here.
 */
package com.tortalix.modules.impl;

import com.tortalix.modules.BaseModule;

/**
 * @description: 行为服务
 */
public interface IBehaviorModule extends BaseModule {

    String MODULE_NAME = "/behavior/BehaviorModule";

    interface BehaviorEntranceActivity {
        String ACTIVITY_NAME = "/behavior/activity/BehaviorEntranceActivity";
    }

    interface TaskListActivity {
        String ACTIVITY_NAME = "/behavior/activity/TaskListActivity";
    }

    interface TransferListActivity {
        String ACTIVITY_NAME = "/behavior/activity/TransferListActivity";
    }

    interface TimeLimitListActivity {
        String ACTIVITY_NAME = "/behavior/activity/TimeLimitListActivity";
    }

    /**
     * The path's last segment is InterveneListActivity, not the interface name; callers get the
     * string exactly as written.
     */
    interface InterventionActivity {
        String ACTIVITY_NAME = "/behavior/activity/InterveneListActivity";
    }

    interface PatientRemindActivity {
        String ACTIVITY_NAME = "/behavior/activity/discussion/remind/PatientRemindActivity";
    }
}
