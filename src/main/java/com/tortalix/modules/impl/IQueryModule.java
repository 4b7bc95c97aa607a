/*
 * Declares the query and patient-search paths; the search screen takes a searchType key and a url
 * key.
 */
package com.tortalix.modules.impl;

import com.tortalix.modules.BaseModule;

/**
 * @description: 查询服务
 */
public interface IQueryModule extends BaseModule {

    String MODULE_NAME = "/query/QueryModule";

    interface QueryActivity {
        String ACTIVITY_NAME = "/query/activity/QueryActivity";
    }

    interface PatientSearchActivity {
        String ACTIVITY_NAME = "/query/activity/PatientSearchActivity";

        interface Intent {
            /**
             * Stored under searchType, not type.
             */
            String TYPE_INT = "searchType";
            String URL_OF_TYPE_2_STRING = "url";
        }
    }
}
