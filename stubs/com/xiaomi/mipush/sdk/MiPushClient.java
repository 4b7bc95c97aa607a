// Stand-in for the Xiaomi MiPush SDK's MiPushClient (com.xiaomi.mipush.sdk.MiPushClient), which no registry
// serves: registering gives a registration id made on this device.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.UUID;

public class MiPushClient {
    static String regId;

    public static void registerPush(Context context, String appId, String appKey) {
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
        }
        Logger.log("registered " + appId + ", regId " + regId);
    }

    public static void unregisterPush(Context context) {
        Logger.log("unregistered regId " + regId);
        regId = null;
    }
}
