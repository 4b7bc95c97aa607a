/*
 * Device factory backed by native drivers: the full constructor registers a driver provider from a
 * description file in the app's native library directory, and getAllDevices then lists the devices
 * of that type through a DeviceSet. The device type chosen at construction is the only state the
 * two steps share.
 */
package net.belrerix.pki.crypto.android.devicefactory;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.belrerix.pki.Base64;
import net.belrerix.pki.Device;
import net.belrerix.pki.DeviceSet;
import net.belrerix.pki.GeneralDevice;
import net.belrerix.pki.GeneralDeviceFactory;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.Util;

/**
 * JNIDevice工厂
 */
public class JNIDeviceFactory extends GeneralDeviceFactory {

    private int m_devicetype=0;

    private String m_params=null;   // 安装加载设备时需要的参数，可以为空

    /**
     * Leaves the device type at 0 and registers no provider.
     */
    public JNIDeviceFactory() {
        super();
    }

    /**
     * 调用 Util.addDeviceProvider添加对应的驱动供应商
     *
     * @param context                     用于获取本地库目录
     * @param devtype                     设备类型
     * @param filename                    描述文件名
     * @param base64ProviderPublicKeyCert 描述文件签名证书Base64编码
     * @param params                      描述文件参数
     */
    public JNIDeviceFactory(Context context, int devtype, String filename,String base64ProviderPublicKeyCert, String params) {
        this.m_devicetype = devtype;
        this.m_params = params;
        // The provider path is nativeLibraryDir + "/" + filename, so the description file has to
        // sit among the app's native libraries.
        loadProvider(context.getApplicationInfo().nativeLibraryDir, m_devicetype, filename, base64ProviderPublicKeyCert, m_params);
    }

    /**
     * 返回当前所有JNIdevice
     */
    @Override
    public List<GeneralDevice> getAllDevices() {

        List<GeneralDevice> allDevices = new ArrayList<GeneralDevice>();
        DeviceSet deviceSet = null;
        try {
            // The DeviceSet is freed in finally after the loop; each Device taken from it is
            // handed to the caller with setAlwaysVerifyPassword(true) already applied.
            deviceSet = new DeviceSet(m_devicetype, 256);
            int count = deviceSet.count();
            for (int i = 0; i < count; i++) {
                Device device = deviceSet.get(i);
                device.setAlwaysVerifyPassword(true);
                allDevices.add(device);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (deviceSet != null) {
                deviceSet.free();
            }

        }

        return allDevices;
    }

    /**
     * 安装加载驱动
     *
     * @param ProviderDesPath          描述文件所在目录
     * @param devtype                  设备类型
     * @param FileName                 描述文件名
     * @param Base64ProviderPublicKeyCert 描述文件签名证书Base64编码
     * @param Params                   描述文件参数
     */
    private void loadProvider(String ProviderDesPath, int devtype, String FileName, String Base64ProviderPublicKeyCert, String Params) {
        try {
            // A PkiException is swallowed, so construction succeeds even when no provider was
            // registered.
            Util.addDeviceProvider(devtype, ProviderDesPath + "/" + FileName,
                    Base64.decode(0, Base64ProviderPublicKeyCert), Params);
        } catch (PkiException e) {
            //加载失败时忽略
            return;
        }
    }

}
