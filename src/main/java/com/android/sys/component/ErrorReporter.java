/*
 * Writes the code and message, joined by one space, to the error log.
 */
package com.android.sys.component;

import android.util.Log;

/**
 * 记录无法归类的请求错误(日志标签 ErrorReporter)。
 */
public class ErrorReporter {

    public static void report(int code, String message) {
        Log.e("ErrorReporter", code + " " + message);
    }
}
