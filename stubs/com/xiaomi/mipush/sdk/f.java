// Stand-in for the Xiaomi MiPush SDK's Logger (obfuscated as com.xiaomi.mipush.sdk.f where the app's code
// uses it), which no registry serves.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.b.a_2;

public class f {
    static a_2 logger;

    /** setLogger(context, logger) */
    public static void a(Context context, a_2 newLogger) {
        logger = newLogger;
    }

    static void log(String content) {
        if (logger != null) {
            logger.a(content);
        }
    }
}
