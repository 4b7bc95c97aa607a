/*
 * Tracks Bluetooth devices for the crypto layer and runs connect, forced connect and disconnect
 * work on at most one background thread at a time. Connecting goes through
 * DeviceManager.RefreshBluetoothDevices. Freeing removes a device from the connected list and
 * removes each DeviceManager item whose Bluetooth MAC matches. The receiver built in
 * initBLEReceiver turns system ACL events into connected-list updates and rebroadcasts, frees a
 * device named in an in-app disconnect request, and drops every device when the adapter starts
 * turning off. initBLEReceiver must run first, because the rebroadcasts and
 * unregisterBluetoothReceiver use the context it stores.
 */
package net.belrerix.pki.crypto.android.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.belrerix.pki.crypto.android.core.DeviceItem;
import net.belrerix.pki.crypto.android.core.DeviceManager;
import net.belrerix.pki.crypto.android.utils.ConfigUtil;

/**
 * Process-wide singleton that keeps discovered and connected Bluetooth devices and relays system
 * Bluetooth broadcasts under its own actions. The lists are plain ArrayLists; the methods that
 * change the connected list, including freeBluetoothDevice, are synchronized.
 */
public class BluetoothDeviceManager {
    public static final String FOUND = "net.belrerix.bluetooth.found";
    /**
     * CONNECTED and DISCONNECTED are the actions of the rebroadcasts sent from the receiver below,
     * each carrying the BluetoothDevice under EXTRA_DEVICE.
     */
    public static final String CONNECTED = "net.belrerix.bluetooth.connected";
    public static final String DISCONNECTED = "net.belrerix.bluetooth.disconnected";
    /**
     * Incoming request handled by the receiver; the intent carries the target MAC as a "mac"
     * string extra.
     */
    public static final String ACTION_BELRERIX_DISCONNECT = "net.belrerix.pki.bluetooth.DISCONNECT";

    /**
     * Created eagerly when the class loads, so getInstance needs no locking and never returns
     * null.
     */
    private static BluetoothDeviceManager ourInstance = new BluetoothDeviceManager();

    private Context myContext = null;

    /**
     * Discovered devices, at most one per MAC compared without case; an entry leaves this list
     * once addConnectedDevice adds the same MAC.
     */
    private List<BluetoothDeviceItem> bluetoothDeviceItemList = new ArrayList<>();

    /**
     * Connected devices; addConnectedDevice keeps at most one entry per MAC, compared without
     * case.
     */
    private List<BluetoothDeviceItem> connectedbluetoothDeviceItemList = new ArrayList<>();
    /**
     * The single worker thread; a new operation starts only after the previous thread has ended.
     */
    Thread connectThread;
    /**
     * Written by connectForce before its thread starts and read inside that thread.
     */
    BluetoothDeviceItem disconnectItem;
    private BluetoothDeviceManager() {
    }

    public static BluetoothDeviceManager getInstance() {
        return ourInstance;
    }

    /**
     * Removes any entry with the same MAC, appends the new device at the end and drops it from the
     * discovered list. For example, adding "aa:bb" replaces an existing "AA:BB". A null device
     * changes nothing.
     */
    public synchronized void addConnectedDevice(BluetoothDeviceItem device) {
        if (device != null) {
            for (Iterator<BluetoothDeviceItem> iter = connectedbluetoothDeviceItemList.iterator(); iter.hasNext(); ) {
                if (iter.next().getMac().equalsIgnoreCase(device.getMac()))
                    iter.remove();
            }

            connectedbluetoothDeviceItemList.add(device);

            for (Iterator<BluetoothDeviceItem> iter = bluetoothDeviceItemList.iterator(); iter.hasNext(); ) {
                if (iter.next().getMac().equalsIgnoreCase(device.getMac()))
                    iter.remove();
            }
        }
    }

    public List<BluetoothDeviceItem> getConnectDevice() {
        // Returns the internal list itself, so changes made through it alter the manager's state.
        return connectedbluetoothDeviceItemList;
    }

    public List<BluetoothDeviceItem> getDiscoverDevices() {
        return bluetoothDeviceItemList;
    }

    /**
     * A MAC that is already present, compared without case, is ignored, so the first item added
     * for that MAC is kept.
     */
    public void addDiscoverDevice(BluetoothDeviceItem device) {
        for (BluetoothDeviceItem temp : bluetoothDeviceItemList) {
            if (temp.getMac().equalsIgnoreCase(device.getMac())) {
                return;
            }
        }
        bluetoothDeviceItemList.add(device);
    }

    public void connect(BluetoothDeviceItem item, ConnectCallback callback) {
        // The test is true only while an earlier worker thread is still alive. In that case the
        // callback runs at once on the caller's thread and no work starts.
        if (connectThread != null && (connectThread == null || connectThread.isAlive())){
            if(callback != null){
                callback.finish();
            }
            return;
        }
        connectThread = new Thread() {
            @Override
            public void run() {
                try {
                    DeviceManager.getInstance().RefreshBluetoothDevices(item);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // finish runs in finally on the worker thread whether or not the refresh
                    // threw, so it signals completion, not success.
                    if (callback != null) {
                        callback.finish();
                    }
                }
            }
        };
        connectThread.start();

    }

    //释放第一个已连接的蓝牙设备，然后连接此蓝牙
    public void connectForce(BluetoothDeviceItem item, ConnectCallback callback) {
        if (connectThread != null && (connectThread == null || connectThread.isAlive())){
            if(callback != null){
                callback.finish();
            }
            return;
        }

        //记下第一个已连接的蓝牙设备
        if (!connectedbluetoothDeviceItemList.isEmpty()) {
            // Index 0 is the oldest entry still present, because addConnectedDevice appends; a
            // null value means nothing is freed before connecting.
            disconnectItem = connectedbluetoothDeviceItemList.get(0);
        }else{
            disconnectItem = null;
        }
        connectThread = new Thread() {
            @Override
            public void run() {
                try {
                    //释放该已连接的蓝牙设备
                    if (disconnectItem != null) {
                        // Freeing comes before the refresh on the same thread, so the old device's
                        // items are gone from DeviceManager before the new one connects.
                        BluetoothDeviceManager.getInstance().freeBluetoothDevice(disconnectItem);
                    }
                    DeviceManager.getInstance().RefreshBluetoothDevices(item);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (callback != null) {
                        callback.finish();
                    }
                }
            }
        };
        connectThread.start();
    }

    public void disconnect(BluetoothDeviceItem item, ConnectCallback callback) {
        if (connectThread != null && (connectThread == null || connectThread.isAlive())){
            if(callback != null){
                callback.finish();
            }
            return;
        }
        connectThread = new Thread() {
            @Override
            public void run() {
                try {
                    // Runs on the worker thread under the same one-at-a-time rule as connect.
                    BluetoothDeviceManager.getInstance().freeBluetoothDevice(item);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (callback != null) {
                        callback.finish();
                    }
                }
            }
        };
        connectThread.start();
    }

    public void clearDiscoverDevices() {
        // Clears only the discovered list; connected devices and DeviceManager items are
        // untouched.
        bluetoothDeviceItemList.clear();
    }

    public boolean isConnect(BluetoothDeviceItem device) {

        if (device == null) {
            return false;
        }

        // Decides from DeviceManager's items, not from the connected list, so a device counts as
        // connected only once DeviceManager holds an item with its MAC.
        int count = DeviceManager.getInstance().getCount();
        for (int i = 0; i < count; i++) {
            DeviceItem deviceItem = DeviceManager.getInstance().getItem(i);
            BluetoothDeviceItem con_device = deviceItem.getBluetoothDeviceItem();

            if (con_device != null) {
                if (device.getMac().equalsIgnoreCase(con_device.getMac())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Updates only the connected list; DeviceManager items are handled by freeBluetoothDevice,
     * which calls this first.
     */
    public synchronized void disconnected(String mac) {
        for (Iterator<BluetoothDeviceItem> iter = connectedbluetoothDeviceItemList.iterator(); iter.hasNext(); ) {
            if (iter.next().getMac().equalsIgnoreCase(mac))
                iter.remove();
        }
    }

    public synchronized void disconnectAll() {
        connectedbluetoothDeviceItemList.clear();
        // Clears both places where a device is recorded: the local connected list and
        // DeviceManager's Bluetooth devices.
        DeviceManager.getInstance().freeAllBluetoothDevices();
    }

    /**
     * Matching uses the MAC alone and ignores the name, which is why callers can build items with
     * placeholder names.
     */
    public synchronized void freeBluetoothDevice(BluetoothDeviceItem device) {
        if (device == null) {
            return;
        }
        disconnected(device.getMac());
        int count = DeviceManager.getInstance().getCount();
        for (int i = 0; i < count; ++i) {
            DeviceItem item = DeviceManager.getInstance().getItem(i);
            // A null item ends the scan and skips the items after it.
            if(item == null){
                return;
            }
            BluetoothDeviceItem con_device = item.getBluetoothDeviceItem();

            if (con_device != null) {
                if (device.getMac().equalsIgnoreCase(con_device.getMac())) {
                    DeviceManager.getInstance().removeDeviceItem(item);
                }
            }
        }
    }

    /**
     * Built once and reused; unregisterBluetoothReceiver sets it back to null so the next
     * initBLEReceiver builds and registers a new one.
     */
    BroadcastReceiver mReceiver;

    public void initBLEReceiver(Context context) {

        if (context == null) {
            return;
        }
        // Stored for the rebroadcasts and for unregisterBluetoothReceiver.
        myContext = context;
        if (mReceiver == null)
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();

                    if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                        // A device has connected. Get the BluetoothDevice
                        // object and its info from the Intent.
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        String mac = device.getAddress();
                        String name = device.getName();

                        // The name is replaced with "" when null, so ConfigUtil.isSupported always
                        // receives a non-null name.
                        if (name == null) {
                            name = "";
                        }

                        // Only devices that ConfigUtil accepts are recorded and rebroadcast; other
                        // connections are ignored.
                        if (ConfigUtil.isSupported(mac, name)) {
                            addConnectedDevice(new BluetoothDeviceItem(name, mac));
                            Intent newIntent = new Intent();
                            newIntent.setAction(CONNECTED);
                            newIntent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
                            myContext.sendBroadcast(newIntent);
                        }
                    }

                    if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                        // A device has disconnected. Get the BluetoothDevice
                        // object and its info from the Intent.
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        String mac = device.getAddress();
                        String name = device.getName();

                        if (name == null) {
                            name = "";
                        }
                        BluetoothDeviceItem item = new BluetoothDeviceItem(name, mac);
                        // Disconnects are freed and rebroadcast without the support check, so
                        // every disconnect produces a DISCONNECTED broadcast.
                        freeBluetoothDevice(item);

                        Intent newIntent = new Intent();
                        newIntent.setAction(DISCONNECTED);
                        newIntent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
                        myContext.sendBroadcast(newIntent);
                    }

                    if (ACTION_BELRERIX_DISCONNECT.equals(action)) {
                        String mac = intent.getStringExtra("mac");
                        if (mac != null) {
                            // The MAC stands in as the name, since freeBluetoothDevice matches
                            // only on MAC.
                            BluetoothDeviceItem item = new BluetoothDeviceItem(mac, mac);
                            freeBluetoothDevice(item);
                        }
                    }

                    /**蓝牙状态**/
                    if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                        // Reads 0 when the extra is missing; only STATE_TURNING_OFF leads to any
                        // action.
                        int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                        switch (blueState) {
                            case BluetoothAdapter.STATE_TURNING_OFF:
                                // Drops every device while the adapter is shutting down, because
                                // links cannot survive the adapter turning off.
                                disconnectAll();
                                break;
                            default:
                                break;
                        }
                    }
                    /**蓝牙状态结束**/
                }
            };
        // Register the BroadcastReceiver
        IntentFilter ifilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        ifilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        ifilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        ifilter.addAction(ACTION_BELRERIX_DISCONNECT);
        ifilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Android 13 (TIRAMISU) and later require an export flag. RECEIVER_NOT_EXPORTED keeps
        // other apps from sending ACTION_BELRERIX_DISCONNECT here. System broadcasts still arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            myContext.registerReceiver(mReceiver, ifilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            myContext.registerReceiver(mReceiver, ifilter);
        }
    }

    public void unregisterBluetoothReceiver() {
        // Returns without action if initBLEReceiver never stored a context.
        if (myContext == null) {
            return;
        }
        if (mReceiver != null) {
            myContext.unregisterReceiver(mReceiver);
            // Reset to null so a later initBLEReceiver creates and registers a fresh receiver.
            mReceiver = null;
        }
    }


}
