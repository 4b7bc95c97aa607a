/*
 * Checks, in order, that the OS is API 23 or later, that fingerprint hardware exists, that at
 * least one fingerprint is enrolled and that a secure lock screen is set. The first failing check
 * throws an Exception with a message. When all checks pass it returns true, so it never returns
 * false.
 */
package net.belrerix.netcafingerprintauth.support;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

public final class FingerprintSupport {

    public static boolean checkFingerprintSupported(Context context)throws Exception{

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            throw new Exception("当前系统版本不支持指纹认证功能");
        }

        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            try {
                if (!fingerprintManager.isHardwareDetected()) {
                    throw new Exception("当前设备不支持指纹认证功能");
                }
                if (!fingerprintManager.hasEnrolledFingerprints()) {
                    throw new Exception("当前设备没有录入指纹信息");
                }
                if (!keyguardManager.isKeyguardSecure()) {
                    throw new Exception("当前设备没有设置锁屏密码");
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new Exception(e.getMessage());
            }
        }
        return true;
    }
}
