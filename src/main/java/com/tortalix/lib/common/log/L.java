/*
 * Static logging facade that forwards each d overload to one LogPrinter chosen by init. Until init
 * runs, calls go to logcat.
 */
package com.tortalix.lib.common.log;

import android.content.Context;

import java.util.Collection;

/**
 * 日志类
 */
public class L {
    
    private static LogPrinter logger = new LogcatLogger();
    
    public static void init(Context context, int level, String outputDir) {
        // Level 0 discards output, 1 prints to logcat and 2 appends to files; any other value
        // throws before the current printer is replaced.
        if (level == 0) {
            logger = new NoOpLogger();
        } else if (level == 1) {
            logger = new LogcatLogger();
        } else if (level == 2) {
            logger = new FileLogger();
        } else {
            throw new IllegalArgumentException("请指定正确的日志等级");
        }
        // Runs after the swap, so for level 2 it supplies the directory without which FileLogger
        // throws on each write.
        logger.setup(context, outputDir);
    }
    
    public static void d(String tag, String msg) {
        logger.log(tag, msg);
    }
    
    public static void d(Object who, String condition, String msg) {
        logger.logWithTag(who, condition, msg);
    }
    
    public static void d(Object who, String condition, String msg, Collection collection) {
        logger.logCollection(who, condition, msg, collection);
    }
    
    public static void d(Object who, String condition, String msg, Object[] array) {
        logger.logArray(who, condition, msg, array);
    }
    
}
