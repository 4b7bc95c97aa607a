/*
 * Prints each log call straight to Android's debug log on the calling thread. The object-based
 * methods build the tag from who's class and the condition. They emit one Log.d line per
 * collection or array item, or a single line for null or empty input.
 */
package com.tortalix.lib.common.log;

import android.content.Context;
import android.util.Log;

import java.util.Collection;

/**
 * Log.xxx()打印
 */
final class LogcatLogger implements LogPrinter {
    
    @Override
    public final void log(final String tag, final String msg) {
        Log.d(tag, msg);
    }
    
    @Override
    public final void logWithTag(final Object who, final String condition, final String msg) {
        // A null who yields the tag prefix "NULL"; otherwise the fully qualified class name is
        // used.
        String tempTag = (who == null) ? "NULL" : who.getClass().getName();
        int lastPointIndex = tempTag.lastIndexOf(".");
        // Keeps the name from its last dot onward; a class in the default package has no dot and
        // stays whole.
        if (lastPointIndex >= 0) {
            tempTag = tempTag.substring(lastPointIndex);
        }
        Log.d(tempTag + "." + condition, msg);
    }
    
    @Override
    public final void logCollection(final Object who, final String condition, final String msg, final
    Collection collection) {
        String tempTag = (who == null) ? "NULL" : who.getClass().getName();
        int lastPointIndex = tempTag.lastIndexOf(".");
        if (lastPointIndex >= 0) {
            tempTag = tempTag.substring(lastPointIndex);
        }
        if (collection == null) {
            Log.d(tempTag + "." + condition, msg + "==null");
        } else if (collection.size() == 0) {
            Log.d(tempTag + "." + condition, msg + ".size==0");
        } else {
            // Items are printed without their index, unlike FileLogger, which numbers them on one
            // line.
            for (Object item : collection) {
                Log.d(tempTag + "." + condition, msg + ".item =" + item);
            }
        }
    }
    
    @Override
    public final void logArray(final Object who, final String condition, final String msg, final Object[] array) {
        String tempTag = (who == null) ? "NULL" : who.getClass().getName();
        int lastPointIndex = tempTag.lastIndexOf(".");
        if (lastPointIndex >= 0) {
            tempTag = tempTag.substring(lastPointIndex);
        }
        if (array == null) {
            Log.d(tempTag + "." + condition, msg + "==null");
        } else if (array.length == 0) {
            Log.d(tempTag + "." + condition, msg + ".length==0");
        } else {
            for (Object item : array) {
                Log.d(tempTag + "." + condition, msg + ".item =" + item);
            }
        }
    }
    
    /**
     * Logcat needs no directory, so both arguments are ignored.
     */
    @Override
    public final void setup(final Context context, final String outputDir) {
        // nothing to do
    }
    
}
