package com.tortalix.modules.impl;

import android.content.Context;

import com.tortalix.modules.BaseModule;

import java.util.Set;

/**
 * @description: 推送服务
 */
public interface IPushModule extends BaseModule {

    /**
     * Unlike the other modules, this route uses a lower-case "pushModule"; paths must match
     * exactly.
     */
    String MODULE_NAME = "/push/pushModule";

    /**
     * 初始化极光推送
     *
     * @param context    上下文
     * @param isDebugger 调试开关
     */
    void initJPush(Context context, boolean isDebugger);

    /**
     * 设置标记
     *
     * @param context 上下文
     * @param tags    标记集
     */
    void setTags(Context context, Set<String> tags);

    /**
     * 删除标记
     *
     * @param context 上下文
     */
    void cleanTags(Context context);
}
