// Stand-in for the Xiaomi MiPush SDK's MiPushClient (obfuscated as com.xiaomi.mipush.sdk.g where the app's
// code uses it), which no registry serves: registering gives a registration id made on this device.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.UUID;

public class g {
    static String regId;

    /** registerPush(context, appId, appKey) */
    public static void a(Context context, String appId, String appKey) {
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
        }
        f.log("registered " + appId + ", regId " + regId);
    }

    /** unregisterPush(context) */
    public static void g(Context context) {
        f.log("unregistered regId " + regId);
        regId = null;
    }
}
