/*
 * Holds the department-patient module path plus paths for a patient list and a speech screen, with
 * Bundle keys for the latter.
 */
package com.tortalix.modules.impl;

import com.tortalix.modules.BaseModule;

/**
 * @description: 科室患者服务
 */
public interface IDeptsPatientModule extends BaseModule {

    String MODULE_NAME = "/deptspatient/DeptsPatientModule";

    interface PatientListActivity {
        /**
         * First segment is checkroom, unlike MODULE_NAME's deptspatient.
         */
        String ACTIVITY_NAME = "/checkroom/activity/PatientListActivity";
    }

    //  语音录入
    interface SpeechActivity {
        String ACTIVITY_NAME = "/speech/activity/SpeechActivity";

        interface Intent {
            String SCOPE_STRING = "scope";
            String SPEECH_ARGS_STRING = "speechArgs";
        }
    }

}
