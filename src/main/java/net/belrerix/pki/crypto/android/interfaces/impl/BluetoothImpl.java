/*
 * Connects, disconnects and lists Bluetooth key devices by delegating to the DeviceManager and
 * BluetoothDeviceManager singletons. connect and disconnect both lock on this instance, so on one
 * object they run one at a time, and both throw PkiException when called on the Android main
 * thread. connect judges success afterwards by whether the device manager now holds the device.
 * isSupport and getConnectDeviceList are plain lookups.
 */
package net.belrerix.pki.crypto.android.interfaces.impl;

import android.os.Looper;

import java.util.List;

import net.belrerix.pki.PkiException;
import net.belrerix.pki.crypto.android.bluetooth.BluetoothDeviceItem;
import net.belrerix.pki.crypto.android.bluetooth.BluetoothDeviceManager;
import net.belrerix.pki.crypto.android.core.DeviceManager;
import net.belrerix.pki.crypto.android.interfaces.BluetoothInterface;
import net.belrerix.pki.crypto.android.utils.ConfigUtil;

public class BluetoothImpl implements BluetoothInterface {

    /**
     * 连接蓝牙设备
     * @param deviceName 设备名字
     * @param deviceAddress 设备地址
     * @throws PkiException 异常
     */
    @Override
    public void connect(String deviceName, String deviceAddress) throws PkiException {
        synchronized (BluetoothImpl.this) {
            Looper mLooper = Looper.myLooper();
            // Looper.myLooper() is null on a thread without a looper, and null never equals the
            // main looper, so plain worker threads pass this check.
            if (Looper.getMainLooper() == mLooper) {
                throw new PkiException("连接不能在主线程");
            }

            BluetoothDeviceItem bdi = new BluetoothDeviceItem(deviceAddress, deviceName);
            DeviceManager.getInstance().RefreshBluetoothDevices(bdi);

            // The refresh call reports no result itself, so success is read from whether the item
            // is now in the device list.
            if (!DeviceManager.getInstance().isContainsBluetoothDevice(bdi)) {
                throw new PkiException("设备不支持，或连接失败");
            }
        }
    }

    /**
     * 是否为当前配置表支持的蓝牙设备
     * @param deviceName 设备名
     * @param deviceModel 设备型号
     * @return 是否
     * @throws PkiException 异常
     */
    @Override
    public boolean isSupport(String deviceName, String deviceModel) throws PkiException {
        return ConfigUtil.isSupported(deviceName, deviceModel);
    }

    /**
     * 断开蓝牙设备
     * @param deviceAddress 设备地址
     * @throws PkiException 异常
     */
    @Override
    public void disconnect(String deviceAddress) throws PkiException {
        synchronized (BluetoothImpl.this) {
            Looper mLooper = Looper.myLooper();
            if (Looper.getMainLooper() == mLooper) {
                throw new PkiException("断开不能在主线程");
            }

            // The address is passed as both constructor arguments here, unlike connect, which
            // passes the device name as the second one.
            BluetoothDeviceManager.getInstance().freeBluetoothDevice(new BluetoothDeviceItem(deviceAddress, deviceAddress));
        }

    }

    /**
     * 获取蓝牙设备列表信息
     *
     * @return 当前已连接的BluetoothDeviceItem列表 可参考ConfigUtil.java设备
     */
    @Override
    public List<BluetoothDeviceItem> getConnectDeviceList() {
        return BluetoothDeviceManager.getInstance().getConnectDevice();
    }
}
