/*
 * Wraps one GeneralDevice together with its id, the certificates read from it and, for Bluetooth
 * devices, the BluetoothDeviceItem it was reached through. The id is read once at construction and
 * certificates only when regCerts is called; free releases the certificates and then the device.
 * Equality and hashing go by the device's live id compared without regard to case, so two wrappers
 * around the same device match.
 */
package net.belrerix.pki.crypto.android.core;

import java.util.ArrayList;
import java.util.List;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.GeneralDevice;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.crypto.android.bluetooth.BluetoothDeviceItem;

public class DeviceItem {
    /**
     * Empty until regCerts fills it; free() releases every certificate held here.
     */
    private List<Certificate> m_certHashList;
    private String m_id;
    private GeneralDevice m_device;
    private BluetoothDeviceItem bluetoothDeviceItem;

    public DeviceItem(GeneralDevice device) {
        m_certHashList = new ArrayList<>();
        m_device = device;
        try {
            // If getId throws, including when the device is null, m_id becomes an empty string
            // rather than null.
            m_id = m_device.getId();
        } catch (Exception e) {
            e.printStackTrace();
            m_id = "";
        }
    }

    public List<Certificate> getCerts() {
        return m_certHashList;
    }

    public String getDeviceId() {
        return m_id;
    }

    public void regCerts() {
        if (null == m_device) {
            return;
        }
        try {
            // Starting from a new list makes a repeated call replace the earlier result; if
            // getCerts throws, the list is left empty.
            m_certHashList = new ArrayList<>();
            List<Certificate> certList = m_device.getCerts();
            for (int i = 0; i < certList.size(); i++) {
                Certificate item = certList.get(i);
                if(null != item){
                    m_certHashList.add(item);
                }
            }
        } catch (PkiException e) {
            e.printStackTrace();
        }
    }

    public void free() {
        for (Certificate item : m_certHashList) {
            item.free();
        }

        if (m_device != null) {
            m_device.free();
        }

        // After free, getDevice returns null and hashCode falls back to 0.
        m_device = null;
    }

    public BluetoothDeviceItem getBluetoothDeviceItem() {
        return bluetoothDeviceItem;
    }

    public void setBluetoothDeviceItem(BluetoothDeviceItem mBluetoothDeviceItem) {
        this.bluetoothDeviceItem = mBluetoothDeviceItem;
    }

    public GeneralDevice getDevice() {
        return m_device;
    }

    @Override
    public int hashCode() {
        if (m_device != null) {
            try {
                int h = 0;
                for (char c : m_device.getId().toCharArray()) {
                    // Folding each char through upper then lower case keeps the hash consistent
                    // with equalsIgnoreCase in equals; for example both "Ab" and "AB" give
                    // 31*97+98 = 3105.
                    h = 31 * h + Character.toLowerCase(Character.toUpperCase(c));
                }
                return h;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (null == obj) {
            return false;
        } else if (obj == this) {
            return true;
        } else if (obj.getClass() != this.getClass()) {
            return false;
        } else {
            DeviceItem authDevice = (DeviceItem) obj;
            // Exactly one side wrapping no device means unequal; a failure reading either id also
            // makes the result false.
            if (authDevice.m_device == null && m_device != null) {
                return false;
            } else if (authDevice.m_device != null && m_device == null) {
                return false;
            }

            String selfId;
            String remoteId;
            try {
                selfId = m_device.getId();
                remoteId = authDevice.m_device.getId();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            if (!selfId.equalsIgnoreCase(remoteId)) {
                return false;
            }
        }

        return true;
    }
}
