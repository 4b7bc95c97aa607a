/*
 * Declares the scan module and scanner paths, plus the Result key scanResult for reading the
 * scanner's output.
 */
package com.tortalix.modules.impl;

import com.tortalix.modules.BaseModule;

/**
 * @description: 扫码服务模块
 */
public interface IScanCodeModule extends BaseModule {

    String MODULE_NAME = "/scancode/ScanCodeModule";

    interface ScanCodeActivity {
        String ACTIVITY_NAME = "/scancode/activity/ScanCodeActivity";
        interface Result {
            String RESULT_STRING = "scanResult";
        }
    }
}
