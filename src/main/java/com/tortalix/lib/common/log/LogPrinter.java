package com.tortalix.lib.common.log;

import android.content.Context;

import java.util.Collection;

/**
 * Output strategy behind L. L.init calls setup once, right after it creates the printer.
 */
interface LogPrinter {

    /**
     * 输出一条日志
     */
    void log(String tag, String message);

    /**
     * @param who tag
     * @param condition 条件
     * @param message log message
     */
    void logWithTag(Object who, String condition, String message);

    void logCollection(Object who, String condition, String message, Collection collection);

    void logArray(Object who, String condition, String message, Object[] array);

    void setup(Context context, String outputDir);
}
