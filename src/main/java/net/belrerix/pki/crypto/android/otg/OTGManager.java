/*
 * Watches USB attach and detach events for devices whose vendor and product ids appear in the
 * configured supported-device list. For those devices it obtains USB permission, then tells
 * DeviceManager to refresh its OTG devices and sends a device-change broadcast. init builds the id
 * list from ConfigUtil and should run first, since every event is ignored while the list is empty.
 * registerUsb registers two receivers: one for attach and detach, and one for the answer to a
 * permission request made through the shared pendingIntent. A grant leads to refreshCurrentOTGKey,
 * and unregisterUsb removes both receivers.
 */
package net.belrerix.pki.crypto.android.otg;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.belrerix.pki.crypto.android.bean.OTGConfigParams;
import net.belrerix.pki.crypto.android.bean.SupportiveDeviceConfigItem;
import net.belrerix.pki.crypto.android.core.DeviceChangeBroadcast;
import net.belrerix.pki.crypto.android.core.DeviceManager;
import net.belrerix.pki.crypto.android.utils.ConfigUtil;

public class OTGManager {

    /**
     * The system sends this action back to the app through pendingIntent when a permission request
     * is answered.
     */
    private static final String ACTION_USB_PERMISSION = "com.Android.example.USB_PERMISSION";
    private static OTGManager ourInstance = new OTGManager();
    private ArrayList<OTGProduct> otgProductArrayList = new ArrayList<OTGProduct>();
    private UsbDevice myUsbDevice;
    private Context appContext = null;
    PendingIntent pendingIntent = null;

    public static OTGManager getInstance() { return ourInstance; }

    private OTGManager() {

    }

    public void init() {
        // Because this replaces the list instead of appending, a repeated init does not duplicate
        // entries. Config items without OTG parameters are skipped.
        otgProductArrayList = new ArrayList<>();
        List<SupportiveDeviceConfigItem> supportiveDeviceConfigItems = ConfigUtil.getSupportiveDeviceConfigItem();

        for(int i = 0; i < supportiveDeviceConfigItems.size(); i++){
            SupportiveDeviceConfigItem supportiveDeviceConfigItem = supportiveDeviceConfigItems.get(i);
            OTGConfigParams otgConfig = supportiveDeviceConfigItem.getOtgParams();
            if(otgConfig != null) {
                OTGProduct tmp = new OTGProduct(otgConfig.getVid(), otgConfig.getPid());
                otgProductArrayList.add(tmp);
            }
        }
    }


    UsbManager mUsbManager = null;
    private BroadcastReceiver usbPermissionReceiver = null;
    private BroadcastReceiver mUsbReceiver = null;

    public void registerUsb(Context context) {
        appContext = context;
        mUsbManager = (UsbManager) appContext.getSystemService(Context.USB_SERVICE);
        // Without a USB service no receivers are registered. refreshCurrentOTGKey then returns
        // early because mUsbManager is null.
        if (mUsbManager == null) {
            return;
        }
        initReceiver();
    }

    public void unregisterUsb(){
        if(appContext == null)
            return;
        if(mUsbReceiver != null){
            appContext.unregisterReceiver(mUsbReceiver);
            mUsbReceiver = null;
        }
        if(usbPermissionReceiver != null){
            appContext.unregisterReceiver(usbPermissionReceiver);
            usbPermissionReceiver = null;
        }
    }

    /**
     * OTGProduct defines no equals, so this compares the vid and pid fields directly. For example,
     * a device (10, 20) matches a list entry (10, 20) but not (10, 21). A null product or an empty
     * list gives false.
     */
    private boolean containsOTGProduct(OTGProduct otgProduct, List<OTGProduct> productList) {
        if (otgProduct == null)
            return false;
        if (productList == null || productList.size() == 0)
            return false;
        for (int i = 0; i < productList.size(); i++) {
            OTGProduct element = productList.get(i);
            if (element.vid == otgProduct.vid && otgProduct.pid == element.pid) {
                return true;
            }
        }
        return false;
    }

    private void initReceiver() {
        if (usbPermissionReceiver == null) {
            usbPermissionReceiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {

                    String action = intent.getAction();
                    if (ACTION_USB_PERMISSION.equals(action)) {
                        synchronized (this) {
                            UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                            // Only a granted permission triggers a rescan. A denial is ignored,
                            // and the device stays unrefreshed until it is attached again.
                            if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                                if (device != null) {
                                    refreshCurrentOTGKey();
                                }
                            }
                        }
                    }
                }
            };
            // The explicit package keeps the result inside this app. On Android 12 and later the
            // intent is mutable so the system can add the device and grant extras.
            pendingIntent = PendingIntent.getBroadcast(appContext, 0, new Intent(
                    ACTION_USB_PERMISSION).setPackage(appContext.getPackageName()),
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
            IntentFilter intentFilter = new IntentFilter(ACTION_USB_PERMISSION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                appContext.registerReceiver(usbPermissionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                appContext.registerReceiver(usbPermissionReceiver, intentFilter);
            }
        }

        if (mUsbReceiver == null) {
            mUsbReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {

                    String action = intent.getAction();
                    UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                    if (device == null)
                        return;
                    OTGProduct otgProduct = new OTGProduct(device.getVendorId(), device.getProductId());

                    if (!containsOTGProduct(otgProduct, otgProductArrayList))
                        return;

                    // Only an attach needs permission. A detach of a supported device goes
                    // straight to a refresh with its ids.
                    if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                        if (!mUsbManager.hasPermission(device)) {
                            // The refresh is left to the permission receiver, which calls
                            // refreshCurrentOTGKey once access is granted.
                            mUsbManager.requestPermission(device, pendingIntent);
                            return;
                        }
                    }

                    refreshOTGDevice(otgProduct);
                }
            };
            IntentFilter mIntentFilter = new IntentFilter();

            mIntentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            mIntentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            appContext.registerReceiver(mUsbReceiver, mIntentFilter);
        }
    }

    /**
     * Runs the refresh and the broadcast on a new thread, so the receiver's onReceive returns
     * without waiting for DeviceManager.
     */
    private void refreshOTGDevice(OTGProduct otgProduct)
    {
        final int vid = otgProduct.vid;
        final int pid = otgProduct.pid;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                DeviceManager.getInstance().RefreshOTGDevices(vid, pid);
                DeviceChangeBroadcast.getInstance().sendDeviceChangeBroadcast(appContext);
            }
        });
        thread.start();
    }


    /**
     * Refreshes with the ids of the first supported device that already has permission, or with
     * vid and pid 0 when none is connected. Unlike refreshOTGDevice, it runs on the caller's
     * thread.
     */
    public void refreshCurrentOTGKey() {
        if (mUsbManager == null) {
            return;
        }
        HashMap<String, UsbDevice> usbDeviceList = mUsbManager.getDeviceList();

        int vid = 0;
        int pid = 0;

        if (!usbDeviceList.isEmpty()) {
            for (UsbDevice device : usbDeviceList.values()) {
                OTGProduct otgProduct = new OTGProduct(device.getVendorId(), device.getProductId());

                if (containsOTGProduct(otgProduct, otgProductArrayList)) {
                    // If the first supported device found lacks permission, it requests permission
                    // and returns without refreshing. Later devices are not checked.
                    if (!mUsbManager.hasPermission(device)) {
                        // the permission receiver refreshes once access is granted
                        mUsbManager.requestPermission(device, pendingIntent);
                        return;
                    }

                    vid = otgProduct.vid;
                    pid = otgProduct.pid;
                    break;
                }
            }
        }

        DeviceManager.getInstance().RefreshOTGDevices(vid, pid);
        DeviceChangeBroadcast.getInstance().sendDeviceChangeBroadcast(appContext);
    }


}
