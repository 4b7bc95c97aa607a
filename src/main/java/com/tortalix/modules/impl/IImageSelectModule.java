/*
 * Defines the image picker path, the Bundle keys a caller sets when launching it, and a Result key
 * for reading the selection back, all nested under one screen interface.
 */
package com.tortalix.modules.impl;

import com.tortalix.modules.BaseModule;

/**
 * @description: 图像选择服务
 */
public interface IImageSelectModule extends BaseModule {

    String MODULE_NAME = "/imageselect/ImageSelectModule";

    interface ImageSelectActivity {
        String ACTIVITY_NAME = "/imageselect/activity/ImageSelectActivity";
        interface Result {
            String SELECTS_STRING_ARRAY_LIST = "select_result";
        }
        interface Intent {
            String SINGLE_SELECT_BOOLEAN = "isSingleSelect";
            String MAX_SELECT_COUNT_INT = "max_select_count";
            String ALREADY_SELECTS_STRING_ARRAY_LIST = "already_selects";
        }
    }
}
