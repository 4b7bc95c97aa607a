/*
 * Keeps one shared registry of devices split into seven lists by discovery route (JNI, TF, SIM,
 * general, OTG, Bluetooth, NFC), each entry a DeviceItem wrapping a GeneralDevice and its
 * certificates. Each Refresh method builds a parameter map keyed by a device type constant,
 * enumerates through GeneralDeviceSet, wraps every non-null device, loads its certificates and
 * stores the items in its list. Lookups then search the lists in fixed orders by index, id or
 * certificate. Lists are freed before being refilled by refreshDevices, ClearOTGDevice and
 * RefreshNFCDevices. The lists, extra parameters and errorMsg are shared state; only
 * refreshDevices is synchronized.
 */
package net.belrerix.pki.crypto.android.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.GeneralDevice;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.crypto.android.bean.SupportiveDeviceConfigItem;
import net.belrerix.pki.crypto.android.bluetooth.BluetoothDeviceItem;
import net.belrerix.pki.crypto.android.global.PKISetting;
import net.belrerix.pki.crypto.android.otg.OTGManager;
import net.belrerix.pki.crypto.android.utils.ConfigUtil;

import org.json.JSONObject;

public class DeviceManager {
    /**
     * 刷新设备的广播
     */
    public final static String DEVICE_CHANGE_BROADCAST_LABEL = "net.belrerix.pki.keyx.device.change";

    /**
     * Created eagerly; the private constructor keeps every caller on this one shared registry.
     */
    private static DeviceManager ourInstance = new DeviceManager();

    public static DeviceManager getInstance() {
        return ourInstance;
    }

    /**
     * Each list below holds the items of one discovery route; getItem and getAllGeneralDevices
     * concatenate them in a fixed display order.
     */
    private List<DeviceItem> m_JNIDeviceItems;
    private List<DeviceItem> m_OTGDeviceItems;
    private List<DeviceItem> m_TFDeviceItem;
    private List<DeviceItem> m_SIMDeviceItem;
    private List<DeviceItem> m_BluetoothDeviceItems;
    private List<DeviceItem> m_GeneralDeviceItem;
    private List<DeviceItem> m_NFCDeviceItem;
    /**
     * String-keyed creation parameters, passed to JNI and general enumeration and read by
     * createDevices.
     */
    private HashMap<String,String> mExtraParams;

    /**
     * Last error from building OTG or Bluetooth parameters; most refresh methods reset it to null
     * when they start.
     */
    private String errorMsg;

    private DeviceManager() {
        errorMsg = null;
        m_JNIDeviceItems = new ArrayList<>();
        m_OTGDeviceItems = new ArrayList<>();
        m_TFDeviceItem = new ArrayList<>();
        m_SIMDeviceItem = new ArrayList<>();
        m_BluetoothDeviceItems = new ArrayList<>();
        m_GeneralDeviceItem = new ArrayList<>();
        m_NFCDeviceItem = new ArrayList<>();
        mExtraParams = new HashMap<>();
    }

    /**
     * 设置创建设备时使用的额外参数
     *
     * @param key
     * @param value
     */
    public void addExtraParam(String key, String value) {
        // Null keys or values are ignored, so the map never holds null; entries persist until
        // removed or cleared.
        if (key == null || value == null) {
            return;
        }
        mExtraParams.put(key, value);
    }

    /**
     * 清除所用的参数
     */
    public void clearExtraParam() {
        mExtraParams.clear();
    }

    /**
     * 通过key来删除添加的extra参数
     *
     * @param key
     */
    public void removeExtraParamsByKey(String key){
        if(key != null){
            mExtraParams.remove(key);
        }
    }

    /**
     * 刷新所有的公共设备，包含otg设备
     */
    public synchronized void refreshDevices() {
        // Freeing first releases the old JNI, TF, general, OTG and SIM items before their lists
        // are refilled; Bluetooth and NFC items are left untouched by this refresh.
        FreeDevices();

        // getInstance() is this same singleton. RefreshJNIDevices has no catch, so an exception
        // there ends the whole refresh and the lists after it stay empty from FreeDevices.
        getInstance().RefreshJNIDevices();// 枚举JNI设备
        getInstance().RefreshTFDevices();// 枚举TF设备
        getInstance().RefreshGNDevices(); // 枚举其他三方设备
        getInstance().RefreshSIMDevices(); // 枚举SIM卡设备
        // The OTG step goes through OTGManager rather than RefreshOTGDevices.
        OTGManager.getInstance().refreshCurrentOTGKey(); // 枚举OTG设备
    }


    /**
     * 刷新蓝牙设备，对连接不上的蓝牙设备自动释放
     */
    private void RefreshBLEDevices() {
        // 检查一下蓝牙设备的连接状态
        Iterator it = m_BluetoothDeviceItems.iterator();
        // Android API 18 and above take the adapter and the connected GATT devices from
        // BluetoothManager; older versions keep the default adapter and leave devLib null, which
        // selects the reflection branch below.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        List<BluetoothDevice> devLib = null;
        if (Build.VERSION.SDK_INT >= 18) {
            BluetoothManager bluetoothManager = (BluetoothManager) PKISetting.getInstance().getApplicationContext()
                    .getSystemService(Context.BLUETOOTH_SERVICE);
            devLib = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
            bluetoothAdapter = bluetoothManager.getAdapter();
        }
        // A null adapter skips the check entirely. Removal goes through the iterator so entries
        // can be dropped while walking the list; each entry is read for its BluetoothDeviceItem
        // MAC, which RefreshBluetoothDevices attaches.
        while (null != bluetoothAdapter && it.hasNext()) {
            DeviceItem deviceItem = (DeviceItem) it.next();
            BluetoothDevice d = bluetoothAdapter.getRemoteDevice(deviceItem.getBluetoothDeviceItem().getMac());
            if (d == null) {
                // 蓝牙设备为null，直接移除对应的BluetoothDeviceItem
                deviceItem.free();
                it.remove();
            } else if (devLib == null) {
                try {
                    // 反射
                    Method m = BluetoothDevice.class.getDeclaredMethod("isConnected", (Class[]) null);
                    m.setAccessible(true);
                    boolean state = (Boolean) m.invoke(d, (Object[]) null);
                    if (!state) {
                        deviceItem.free();
                        it.remove();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (!devLib.contains(d)) {
                deviceItem.free();
                it.remove();
            }
        }
    }

    /**
     * 获取设备的个数
     *
     * @return
     */
    public int getCount() {
        // Sum over all seven lists; valid indexes for getItem run from 0 to this value minus 1.
        return m_JNIDeviceItems.size()
                + m_BluetoothDeviceItems.size()
                + m_OTGDeviceItems.size()
                + m_SIMDeviceItem.size()
                + m_TFDeviceItem.size()
                + m_GeneralDeviceItem.size()
                + m_NFCDeviceItem.size();
    }

    /**
     * 获取错误信息
     *
     * @return
     */
    public String getErrorMsg() {
        return this.errorMsg;
    }

    /**
     * 获取设备对象
     *
     * @param i
     * @return
     */
    public DeviceItem getItem(int i) {
        List<DeviceItem> all;
        // Out-of-range indexes return null instead of throwing.
        if ((i >= getCount()) || (i < 0)) {
            return null;
        } else {
            // 设备显示排序
            all = new ArrayList<>();
            all.addAll(m_JNIDeviceItems);
            all.addAll(m_TFDeviceItem);
            all.addAll(m_GeneralDeviceItem);
            all.addAll(m_OTGDeviceItems);
            all.addAll(m_BluetoothDeviceItems);
            all.addAll(m_SIMDeviceItem);
            all.addAll(m_NFCDeviceItem);
            return all.get(i);
        }
    }

    /**
     * 获取所有的通用设备
     *
     * @return
     */
    public List<GeneralDevice> getAllGeneralDevices() {
        // Same order as getItem, so position i here matches getItem(i).
        List<GeneralDevice> all = new ArrayList<>();
        for (DeviceItem item : m_JNIDeviceItems) {
            all.add(item.getDevice());
        }
        for (DeviceItem item : m_TFDeviceItem) {
            all.add(item.getDevice());
        }
        for (DeviceItem item : m_GeneralDeviceItem) {
            all.add(item.getDevice());
        }
        for (DeviceItem item : m_OTGDeviceItems) {
            all.add(item.getDevice());
        }
        for (DeviceItem item : m_BluetoothDeviceItems) {
            all.add(item.getDevice());
        }
        for (DeviceItem item : m_SIMDeviceItem) {
            all.add(item.getDevice());
        }
        for (DeviceItem item : m_NFCDeviceItem) {
            all.add(item.getDevice());
        }
        return all;
    }

    // 枚举SIM设备
    public void RefreshSIMDevices() {
        try {
            // The SIM type constant is the map key with an empty value; unlike JNI and general
            // enumeration, no extra parameters are passed.
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put(GeneralDeviceSet.GeneralDeviceType_SIMDevice, "");
            errorMsg = null;
            // Items are collected in a temporary list and swapped in only after enumeration
            // succeeds.
            List<DeviceItem> deviceList = new ArrayList<>();
            GeneralDeviceSet devSet = new GeneralDeviceSet(params);
            List<GeneralDevice> list = devSet.getAllDevices();
            int cnt = list.size();
            for (int i = 0; i < cnt; i++) {
                GeneralDevice tempDev = list.get(i);
                if (null != tempDev) {
                    DeviceItem deviceItem = new DeviceItem(tempDev);
                    deviceItem.regCerts();
                    deviceList.add(deviceItem);
                }
            }
            // Old entries are cleared here without being freed; refreshDevices frees them
            // beforehand through FreeDevices.
            m_SIMDeviceItem.clear();
            m_SIMDeviceItem.addAll(deviceList);
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the SIM list ends empty.
            m_SIMDeviceItem.clear();
        }
    }

    // 枚举TF卡设备
    public void RefreshTFDevices() {
        try {
            HashMap<String, Object> params = new HashMap<String, Object>();
            // Same flow as RefreshSIMDevices with the TF type constant; a failure leaves the TF
            // list empty.
            params.put(GeneralDeviceSet.GeneralDeviceType_TFDevice, "");
            errorMsg = null;
            List<DeviceItem> jniDeviceList = new ArrayList<>();
            GeneralDeviceSet devSet = new GeneralDeviceSet(params);
            List<GeneralDevice> list = devSet.getAllDevices();
            int cnt = list.size();
            for (int i = 0; i < cnt; i++) {
                GeneralDevice tempDev = list.get(i);
                if (null != tempDev) {
                    DeviceItem deviceItem = new DeviceItem(tempDev);
                    deviceItem.regCerts();
                    jniDeviceList.add(deviceItem);
                }
            }
            m_TFDeviceItem.clear();
            m_TFDeviceItem.addAll(jniDeviceList);
        } catch (Exception e) {
            e.printStackTrace();
            m_TFDeviceItem.clear();
        }
    }

    // 枚举其他第三方设备
    public void RefreshGNDevices() {
        try {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put(GeneralDeviceSet.GeneralDeviceType_GeneralDevice, "");
            errorMsg = null;
            List<DeviceItem> jniDeviceList = new ArrayList<>();
            // General devices also receive mExtraParams, so values added with addExtraParam take
            // effect on the next refresh.
            GeneralDeviceSet devSet = new GeneralDeviceSet(params, mExtraParams);
            List<GeneralDevice> list = devSet.getAllDevices();
            int cnt = list.size();
            for (int i = 0; i < cnt; i++) {
                GeneralDevice tempDev = list.get(i);
                if (null != tempDev) {
                    DeviceItem deviceItem = new DeviceItem(tempDev);
                    deviceItem.regCerts();
                    jniDeviceList.add(deviceItem);
                }
            }
            m_GeneralDeviceItem.clear();
            m_GeneralDeviceItem.addAll(jniDeviceList);
            Log.d("refresh device end", " ending, GD Count " + m_GeneralDeviceItem.size());
        } catch (Exception e) {
            e.printStackTrace();
            m_GeneralDeviceItem.clear();
        }
    }

    // 枚举JNI设备
    public void RefreshJNIDevices() {
        // There is no try block here: an enumeration failure propagates to the caller, and
        // m_JNIDeviceItems keeps its previous contents because the clear comes after enumeration.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(GeneralDeviceSet.GeneralDeviceType_JNIDevice, "");
        errorMsg = null;
        List<DeviceItem> jniDeviceList = new ArrayList<>();
        GeneralDeviceSet devSet = new GeneralDeviceSet(params, mExtraParams);
        List<GeneralDevice> list = devSet.getAllDevices();
        int cnt = list.size();
        for (int i = 0; i < cnt; i++) {
            GeneralDevice tempDev = list.get(i);
            if (null != tempDev) {
                DeviceItem deviceItem = new DeviceItem(tempDev);
                deviceItem.regCerts();
                jniDeviceList.add(deviceItem);
            }
        }
        m_JNIDeviceItems.clear();
        m_JNIDeviceItems.addAll(jniDeviceList);
        Log.d("refresh device end", " ending, JNI Count " + m_JNIDeviceItems.size());
    }

    public void RefreshNFCDevices(Object params){
        // Existing NFC items are freed and cleared first, so the list afterwards holds only this
        // enumeration; if enumeration throws, the NFC list stays empty.
        freeDevices(m_NFCDeviceItem); // free
        List<DeviceItem> devices = new ArrayList<>();
        HashMap<String,Object> param = new HashMap<String, Object>();
        // The caller's params object is passed through unchanged as the value for the NFC type
        // key.
        param.put(GeneralDeviceSet.GeneralDeviceType_NFCDevice, params);
        GeneralDeviceSet devSet = new GeneralDeviceSet(param);
        List<GeneralDevice> list = devSet.getAllDevices();
        int count = list.size();
        for (int i = 0; i < count; i++) {
            GeneralDevice tempDev = list.get(i);
            if (null != tempDev) {
                DeviceItem deviceItem = new DeviceItem(tempDev);
                deviceItem.regCerts();
                devices.add(deviceItem);
            }
        }
        m_NFCDeviceItem.addAll(devices);
        Log.d("refresh device end", " ending, NFC Count " + m_NFCDeviceItem.size());
    }

    public void RefreshOTGDevices(int vid, int pid) {
        errorMsg = null;
        // ClearOTGDevice frees the previous OTG items regardless of vid and pid.
        ClearOTGDevice(vid, pid);
        List<DeviceItem> devices = new ArrayList<>();
        String params = getOTGDeviceParams(vid, pid);
        // With vid and pid both 0 no parameters are built, so the OTG list ends empty; otherwise
        // enumeration gets JSON such as {"vid":1,"pid":2}.
        if (params != null) {
            HashMap<String, Object> _param = new HashMap<>();
            _param.put(GeneralDeviceSet.GeneralDeviceType_OTGDevice, params);
            GeneralDeviceSet devSet = new GeneralDeviceSet(_param);
            List<GeneralDevice> list = devSet.getAllDevices();
            int cnt = list.size();

            for (int i = 0; i < cnt; i++) {
                GeneralDevice tempDev = list.get(i);
                if (null != tempDev) {
                    DeviceItem deviceItem = new DeviceItem(tempDev);
                    deviceItem.regCerts();
                    devices.add(deviceItem);
                }
            }
        }
        m_OTGDeviceItems.clear();
        m_OTGDeviceItems.addAll(devices);
        Log.d("refresh device end", " ending, OTG Count " + m_OTGDeviceItems.size());
    }

    public boolean isContainsBluetoothDevice(BluetoothDeviceItem device) {
        for (DeviceItem item : m_BluetoothDeviceItems) {
            BluetoothDeviceItem i = item.getBluetoothDeviceItem();
            // Entries without a BluetoothDeviceItem, or a null argument, never match; MACs compare
            // without regard to case.
            if (i != null && device != null) {
                if (i.getMac().equalsIgnoreCase(device.getMac())) {
                    return true;
                }
            }
        }
        return false;
    }

    public void RefreshBluetoothDevices(BluetoothDeviceItem param) {
        errorMsg = null;
        List<DeviceItem> devices = new ArrayList<DeviceItem>();
        // A null param yields null params, so nothing is enumerated and the Bluetooth list is
        // unchanged.
        String params = getBluetoothDeviceParams(param);
        if (params != null) {
            HashMap<String, Object> _param = new HashMap<String, Object>();
            _param.put(GeneralDeviceSet.GeneralDeviceType_Bluetooth, params);
            GeneralDeviceSet devSet = new GeneralDeviceSet(_param);
            List<GeneralDevice> list = devSet.getAllDevices();
            int cnt = list.size();
            for (int i = 0; i < cnt; i++) {
                GeneralDevice tempDev = list.get(i);
                if (null != tempDev) {
                    DeviceItem deviceItem = new DeviceItem(tempDev);
                    deviceItem.regCerts();
                    // Attaching the BluetoothDeviceItem lets isContainsBluetoothDevice and the
                    // connection check in RefreshBLEDevices match this entry by MAC.
                    deviceItem.setBluetoothDeviceItem(param);
                    devices.add(deviceItem);
                }
            }
            // New items are appended; existing Bluetooth entries are neither freed nor
            // deduplicated here, so isContainsBluetoothDevice can be checked before calling.
            m_BluetoothDeviceItems.addAll(devices);
            Log.d("refresh device end", " ending, BLE Count " + m_BluetoothDeviceItems.size());
        }
        Log.d("refresh device end", " ending ");
    }

    private void ClearOTGDevice(int vid, int pid) {
        // freeDevices already clears the list after freeing each item.
        freeDevices(m_OTGDeviceItems);
        m_OTGDeviceItems.clear();
    }

    /**
     * 获取OTG设备参数
     *
     * @param vid
     * @param pid
     * @return
     */
    private String getOTGDeviceParams(int vid, int pid) {
        // Both ids zero means no OTG device was given, and null tells RefreshOTGDevices to skip
        // enumeration.
        if (vid == 0 && pid == 0) {
            // NOTHING
            return null;
        }
        try {
            JSONObject obj = new JSONObject();
            obj.put("vid", vid);
            obj.put("pid", pid);
            return obj.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // The JSON error message is kept for getErrorMsg.
            errorMsg = e.getMessage();
            return null;
        }
    }

    public void FreeDevices() {
        // Bluetooth and NFC lists are not freed here; freeAllBluetoothDevices and
        // RefreshNFCDevices release those.
        freeDevices(m_JNIDeviceItems);
        freeDevices(m_TFDeviceItem);
        freeDevices(m_GeneralDeviceItem);
        freeDevices(m_OTGDeviceItems);
        freeDevices(m_SIMDeviceItem);
    }

    public void freeAllBluetoothDevices() {
        freeDevices(m_BluetoothDeviceItems);
    }

    private void freeDevices(List<DeviceItem> devices) {
        // Each item's free() runs before the list is cleared, so no released item stays reachable
        // from the registry.
        for (DeviceItem d : devices) {
            d.free();
        }

        devices.clear();
    }

    /***
     * 是否包含自定义关键字的sdk
     *
     * @param keyWord
     * @return
     */
    public boolean hasCreateDeviceSDK(int keyWord) {
        // True when any configured device entry has creation parameters whose id equals keyWord.
        List<SupportiveDeviceConfigItem> mDeviceList = ConfigUtil.getSupportiveDeviceConfigItem();
        for (SupportiveDeviceConfigItem item : mDeviceList) {
            if (item.getCreateDeviceParam() != null && item.getCreateDeviceParam().getId() == keyWord) {
                return true;
            }
        }
        return false;
    }

    /***
     * 根据自定义的关键字创建设备
     *
     * @param keyWord
     */
    public void createDevices(int keyWord, String userPin) throws PkiException {
        List<SupportiveDeviceConfigItem> mDeviceList = ConfigUtil.getSupportiveDeviceConfigItem();
        for (SupportiveDeviceConfigItem item : mDeviceList) {
            // Only the first configured entry with a matching id is used; if none matches, the
            // method returns without doing anything.
            if (item.getCreateDeviceParam() != null && item.getCreateDeviceParam().getId() == keyWord) {
                String extraParams = "";
                // With extra params enabled, the value comes from mExtraParams under the class
                // name for general devices or under className_jniType for JNI devices, for example
                // key X_Y for class X and JNI type Y; other types keep the empty string, and a
                // missing key gives null.
                if (item.isUsingExtraParams()) {
                    if (GeneralDeviceSet.GeneralDeviceType_GeneralDevice.equalsIgnoreCase(item.getType())) {
                        extraParams = mExtraParams.get(item.getClassName());
                    } else if (GeneralDeviceSet.GeneralDeviceType_JNIDevice.equalsIgnoreCase(item.getType())) {
                        extraParams = mExtraParams.get(item.getClassName() + "_" + item.getJniParams().getType());
                    }
                } else {
                    extraParams = item.getCreateDeviceParam().getParam();
                }
                Context context = PKISetting.getInstance().getApplicationContext();
                try {
                    // The factory must be a public static method taking (Context, String, String),
                    // since it is invoked with a null target; it receives the application context,
                    // the extra params and the user PIN.
                    Class clazz = Class.forName(item.getCreateDeviceParam().getClassName());
                    Method method = clazz.getMethod(item.getCreateDeviceParam().getMethodName(), Context.class, String.class,String.class);
                    method.invoke(null, context, extraParams, userPin);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    throw new PkiException(e.getMessage());
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                    // Reflection failures become PkiException; for an exception thrown inside the
                    // factory, the message of that inner exception is used.
                    throw new PkiException(e.getTargetException().getMessage());
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    throw new PkiException(e.getMessage());
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                    throw new PkiException(e.getMessage());
                }
                return;
            }
        }
    }

    /**
     * 根据ID获取device item
     *
     * @param id
     * @return
     */
    public DeviceItem getDeviceItem(String id) {
        // Null or empty ids return null before any list is searched.
        if (id == null || id.length() == 0) {
            return null;
        }
        // Search order is JNI, TF, general, OTG, Bluetooth, then SIM; the first match wins, so a
        // duplicated id resolves to the earlier list.
        DeviceItem deviceItem = getDeviceItem(id, m_JNIDeviceItems);
        if (deviceItem != null) {
            return deviceItem;
        }
        deviceItem = getDeviceItem(id, m_TFDeviceItem);
        if (deviceItem != null) {
            return deviceItem;
        }
        deviceItem = getDeviceItem(id, m_GeneralDeviceItem);
        if (deviceItem != null) {
            return deviceItem;
        }
        deviceItem = getDeviceItem(id, m_OTGDeviceItems);
        if (deviceItem != null) {
            return deviceItem;
        }
        deviceItem = getDeviceItem(id, m_BluetoothDeviceItems);
        if (deviceItem != null) {
            return deviceItem;
        }
        return getDeviceItem(id, m_SIMDeviceItem);
    }

    /**
     * 从指定的设备集合中，获取指定ID的设备对象
     *
     * @param id
     * @param deviceItems
     * @return
     */
    private DeviceItem getDeviceItem(String id, List<DeviceItem> deviceItems) {
        if (id == null || id.length() == 0) {
            return null;
        }

        for (DeviceItem i : deviceItems) {
            // Compares against the id cached when the item was created, ignoring case.
            if (id.equalsIgnoreCase(i.getDeviceId())) {
                return i;
            }
        }
        return null;
    }

    /**
     * 根据证书对象获取证书所在的设备对象
     *
     * @param cert
     * @return
     */
    public DeviceItem getDeviceItemByCert(Certificate cert) {
        if (cert == null) {
            return null;
        }
        // Lists are searched in the order JNI, TF, general, OTG, NFC, Bluetooth, then SIM,
        // returning the first item holding a matching certificate.
        DeviceItem deviceItem = getDeviceItemByCert(cert, m_JNIDeviceItems);
        if (deviceItem != null) {
            return deviceItem;
        }
        deviceItem = getDeviceItemByCert(cert, m_TFDeviceItem);
        if (deviceItem != null) {
            return deviceItem;
        }
        deviceItem = getDeviceItemByCert(cert, m_GeneralDeviceItem);
        if (deviceItem != null) {
            return deviceItem;
        }
        deviceItem = getDeviceItemByCert(cert, m_OTGDeviceItems);
        if (deviceItem != null) {
            return deviceItem;
        }
        deviceItem = getDeviceItemByCert(cert, m_NFCDeviceItem);
        if (deviceItem != null) {
            return deviceItem;
        }
        deviceItem = getDeviceItemByCert(cert, m_BluetoothDeviceItems);
        if (deviceItem != null) {
            return deviceItem;
        }
        return getDeviceItemByCert(cert, m_SIMDeviceItem);
    }

    /**
     * 从指定的设备集合中，通过在设备中枚举指定的证书对象，如果发现则直接返回设备对象
     *
     * @param cert
     * @param deviceItems
     * @return
     */
    private DeviceItem getDeviceItemByCert(Certificate cert, List<DeviceItem> deviceItems) {
        if (cert == null) {
            return null;
        }
        for (DeviceItem i : deviceItems) {
            List<Certificate> certificates = i.getCerts();
            for (Certificate c : certificates) {
                // Certificates match when their PEM encodings are equal ignoring case; only
                // certificates loaded by regCerts are seen, and cert is re-encoded for every
                // comparison.
                if (cert.pemEncode().equalsIgnoreCase(c.pemEncode())) {
                    return i;
                }
            }
        }
        return null;
    }

    /**
     * 获取蓝牙设备参数
     *
     * @param param
     * @return
     */
    private String getBluetoothDeviceParams(BluetoothDeviceItem param) {
        // Without a device description there is nothing to enumerate, so null is returned.
        if (param == null) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject();
            // Enumeration gets a JSON object with the device's mac and name.
            obj.put("mac", param.getMac());
            obj.put("name", param.getName());
            return obj.toString();
        } catch (Exception e) {
            e.printStackTrace();
            errorMsg = e.getMessage();
            return null;
        }
    }

    /**
     * 清除指定的DeviceItem对象，释放设备对象
     *
     * @param item
     */
    public void removeDeviceItem(final DeviceItem item) {
        if (item == null) {
            return;
        }

        // Lists are checked in the order JNI, Bluetooth, OTG, SIM, TF, general, NFC, and the
        // search stops after the first list with a match; ids are compared case-sensitively here,
        // unlike getDeviceItem.
        boolean found = false;
        List<DeviceItem> deviceItems = m_JNIDeviceItems;
        for (Iterator<DeviceItem> ite = deviceItems.iterator(); ite.hasNext(); ) {
            DeviceItem deviceItem = ite.next();
            // Matching is by id, so the argument need not be the same instance that is stored.
            if (deviceItem.getDeviceId().equals(item.getDeviceId())) {
                found = true;
                deviceItem.free();
                ite.remove();
                break;
            }
        }
        if (found) {
            return;
        }
        deviceItems = m_BluetoothDeviceItems;
        // This Bluetooth loop has no break, so every Bluetooth entry with the id is freed and
        // removed.
        for (Iterator<DeviceItem> ite = deviceItems.iterator(); ite.hasNext(); ) {
            DeviceItem deviceItem = ite.next();
            if (deviceItem.getDeviceId().equals(item.getDeviceId())) {
                found = true;
                deviceItem.free();
                ite.remove();
            }
        }
        if (found) {
            return;
        }
        deviceItems = m_OTGDeviceItems;
        for (Iterator<DeviceItem> ite = deviceItems.iterator(); ite.hasNext(); ) {
            DeviceItem deviceItem = ite.next();
            if (deviceItem.getDeviceId().equals(item.getDeviceId())) {
                found = true;
                deviceItem.free();
                ite.remove();
                break;
            }
        }
        if (found) {
            return;
        }
        deviceItems = m_SIMDeviceItem;
        for (Iterator<DeviceItem> ite = deviceItems.iterator(); ite.hasNext(); ) {
            DeviceItem deviceItem = ite.next();
            if (deviceItem.getDeviceId().equals(item.getDeviceId())) {
                found = true;
                deviceItem.free();
                ite.remove();
                break;
            }
        }
        if (found) {
            return;
        }
        deviceItems = m_TFDeviceItem;
        for (Iterator<DeviceItem> ite = deviceItems.iterator(); ite.hasNext(); ) {
            DeviceItem deviceItem = ite.next();
            if (deviceItem.getDeviceId().equals(item.getDeviceId())) {
                found = true;
                deviceItem.free();
                ite.remove();
                break;
            }
        }
        if (found) {
            return;
        }
        deviceItems = m_GeneralDeviceItem;
        for (Iterator<DeviceItem> ite = deviceItems.iterator(); ite.hasNext(); ) {
            DeviceItem deviceItem = ite.next();
            if (deviceItem.getDeviceId().equals(item.getDeviceId())) {
                found = true;
                deviceItem.free();
                ite.remove();
                break;
            }
        }
        if (found) {
            return;
        }
        deviceItems = m_NFCDeviceItem;
        for (Iterator<DeviceItem> ite = deviceItems.iterator(); ite.hasNext(); ) {
            DeviceItem deviceItem = ite.next();
            if (deviceItem.getDeviceId().equals(item.getDeviceId())) {
                found = true;
                deviceItem.free();
                ite.remove();
                break;
            }
        }
    }
}
