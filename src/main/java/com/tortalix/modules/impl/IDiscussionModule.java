/*
 * Declares the discussion module path and three screen paths, two of them under deeper segments
 * such as make_ppt and case_death.
 */
package com.tortalix.modules.impl;

import com.tortalix.modules.BaseModule;

/**
 * @description: 主动讨论服务模块
 */
public interface IDiscussionModule extends BaseModule {
    String MODULE_NAME = "/discussion/DiscussionModule";

    interface DiscussionEntranceActivity {
        /**
         * Named ACTIVITY_DISCUSSION_ENTRANCE, not ACTIVITY_NAME, so callers must use this exact
         * constant.
         */
        String ACTIVITY_DISCUSSION_ENTRANCE = "/discussion/activity/DiscussionEntranceActivity";
    }

    interface MakePPTActivity {
        String ACTIVITY_NAME = "/discussion/activity/make_ppt/MakePPTActivity";
    }

    interface MakeDeathPPTActivity {
        String ACTIVITY_NAME = "/discussion/activity/case_death/MakeDeathPPTActivity";
    }
}
