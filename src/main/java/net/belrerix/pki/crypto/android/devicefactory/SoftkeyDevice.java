/*
 * Makes sure the soft device file at ConfigUtil.opensslFilename exists in the expected format,
 * creating it when it is missing or fails the format check; any error is only printed.
 */
package net.belrerix.pki.crypto.android.devicefactory;

import android.content.Context;

import java.io.File;

import net.belrerix.pki.crypto.android.utils.ConfigUtil;
import net.belrerix.pki.crypto.android.utils.FileUtils;

/**
 * softkey设备，创建软设备文件
 */
public class SoftkeyDevice {

    /**
     * 创建软设备
     */
    public static void createDevice(Context context, String devname, String params) {
        try {
            if (!new File(ConfigUtil.opensslFilename).exists()
                    || !FileUtils.isSoftDeviceFormat(ConfigUtil.opensslFilename)) {
                FileUtils.createSoftDeviceFileV2(ConfigUtil.opensslFilename);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
