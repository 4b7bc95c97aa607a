/*
 * Singleton that announces a device change by sending an implicit broadcast whose action and
 * integer extra both use DeviceManager.DEVICE_CHANGE_BROADCAST_LABEL, with the extra set to 1; a
 * null Context sends nothing.
 */
package net.belrerix.pki.crypto.android.core;

import android.content.Context;
import android.content.Intent;

public class DeviceChangeBroadcast {
    private static DeviceChangeBroadcast ourInstance = new DeviceChangeBroadcast();

    public static DeviceChangeBroadcast getInstance() {
        return ourInstance;
    }

    private DeviceChangeBroadcast() {
    }

    public void sendDeviceChangeBroadcast(Context context) {
        if(null == context){
            return;
        }
        Intent intent = new Intent();
        intent.setAction(DeviceManager.DEVICE_CHANGE_BROADCAST_LABEL);
        intent.putExtra(DeviceManager.DEVICE_CHANGE_BROADCAST_LABEL, 1);
        context.sendBroadcast(intent);
    }
}
