package net.belrerix.pki.crypto.android.bluetooth;

/**
 * A Bluetooth key seen in a scan or connected: its name and MAC address.
 */
public class BluetoothDeviceItem {
    private String name;
    private String mac;

    public BluetoothDeviceItem(String name, String mac) {
        this.name = name;
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }
}
