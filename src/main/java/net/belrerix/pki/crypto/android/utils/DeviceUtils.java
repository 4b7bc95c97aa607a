/*
 * Reads facts about a GeneralDevice without a compile-time link to its concrete class. The device
 * type comes from the numeric prefix of the device ID. A class named exactly
 * net.belrerix.pki.cloudkey.device.CloudKeyDevice is singled out: it gets no password UI and no
 * verification, and it is handed the current Activity by reflection.
 */
package net.belrerix.pki.crypto.android.utils;

import android.app.Activity;
import android.content.Context;

import java.lang.reflect.Method;
import java.util.List;

import net.belrerix.pki.GeneralDevice;
import net.belrerix.pki.crypto.android.global.PKISetting;

public class DeviceUtils {
    /**
     * 从设备ID中解析设备类型
     * @return   设备类型，解析失败时为0
     */
    public static int getDeviceType(final GeneralDevice dev){
        try {
            String id=dev.getId();
            String[] temps=id.split("#");
            // An ID "3#xyz" gives 3. A non-numeric prefix, or a null device or ID, throws and
            // falls through to 0.
            return Integer.valueOf(temps[0]);
        } catch (Exception e) {
            e.printStackTrace();;
        }
        return 0;
    }

    /**
     * UI的显示判断，如果是true，表示需要进行UI显示；云密码时为False
     */
    public static boolean isNeedPasswordUI(final GeneralDevice dev){
        if(dev==null)
            return true;
        String clzName=dev.getClass().getName();
        // Exact name match, so a subclass of that class still gets the password UI.
        if(clzName.equals("net.belrerix.pki.cloudkey.device.CloudKeyDevice"))
            return false;
        return true;
    }

    /**
     * 认证标识, 需要验证时为True
     */
    public static boolean isNeedPasswordVerify(final GeneralDevice dev){
        if(dev==null)
            return true;
        String clzName=dev.getClass().getName();
        if(clzName.equals("net.belrerix.pki.cloudkey.device.CloudKeyDevice"))
            return false;
        return true;
    }

    /**
     * 为云密码设备设置当前Activity作为Context
     */
    public static void prepareDevice(final GeneralDevice dev){
        if(dev==null)
            return;
        try {
            Class clz=dev.getClass();
            String clzName=clz.getName();
            if(clzName.equals("net.belrerix.pki.cloudkey.device.CloudKeyDevice")){
                // With no current Activity, the device is left unchanged.
                Activity activity = PKISetting.getInstance().getActivity();
                if(activity!=null){
                    // Looks up a public setContext(Context) method; if it is absent or throws, the
                    // exception is printed and ignored.
                    Method method=clz.getMethod("setContext",Context.class);
                    method.invoke(dev,activity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 对列表中的每个设备调用prepareDevice
     */
    public static void prepareDeviceList(final List<GeneralDevice> devList){
        if(devList==null)
            return;
        for(GeneralDevice dev:devList){
            prepareDevice(dev);
        }
    }
}
