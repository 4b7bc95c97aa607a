package net.belrerix.pki.crypto.android.interfaces;

import java.util.List;

import net.belrerix.pki.PkiException;

/**
 * Lists the key devices currently known, each as a DeviceInterface.
 */
public interface DeviceSetInterface {
    /**
     * 获取设备列表
     * @return 设备列表
     * @throws PkiException 异常
     */
    List<DeviceInterface> getDeviceList() throws PkiException;
}
