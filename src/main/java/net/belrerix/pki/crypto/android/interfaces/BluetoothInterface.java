/*
 * Declares connecting to a device by name and address, disconnecting by address, a support check
 * by name and model, and listing connected devices as BluetoothDeviceItem values.
 */
package net.belrerix.pki.crypto.android.interfaces;

import java.util.List;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.crypto.android.bluetooth.BluetoothDeviceItem;

/**
 * Bluetooth key scanning and connection, as BluetoothImpl does it.
 */
public interface BluetoothInterface {

    void connect(String deviceName, String deviceAddress) throws PkiException;

    boolean isSupport(String deviceName, String deviceModel) throws PkiException;

    void disconnect(String deviceAddress) throws PkiException;

    List<BluetoothDeviceItem> getConnectDeviceList();
}
