/*
 * Holds the medical-smart module path and its one home-screen path under /medicalsmart, with no
 * Bundle keys.
 */
package com.tortalix.modules.impl;

import com.tortalix.modules.BaseModule;

/**
 * @description: 医疗智能模块
 */
public interface IMedicalSmartModule extends BaseModule {

    String MODULE_NAME = "/medicalsmart/MedicalSmartModule";

    interface MedicalSmartHomeActivity {
        String ACTIVITY_NAME = "/medicalsmart/activity/MedicalSmartHomeActivity";
    }
}
