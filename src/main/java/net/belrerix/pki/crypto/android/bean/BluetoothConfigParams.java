package net.belrerix.pki.crypto.android.bean;

/**
 * Bluetooth key entry of the device config: devices whose name starts with name are this key.
 */
public class BluetoothConfigParams {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
