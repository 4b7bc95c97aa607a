/*
 * Encrypts and decrypts small secrets for the password cache with a key and IV derived by PBKDF2
 * and cached on the singleton. The key comes from the device ID with the app's first-install time
 * as salt, and the IV comes from a fixed string. Ciphertext is carried as unwrapped Base64, and
 * encrypt checks its own output by decrypting it and logging whether the bytes match.
 */
package net.belrerix.pki.cloudkey.model.mgr;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import net.belrerix.pki.Cipher;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.Util;
import net.belrerix.pki.cloudkey.utility.AppPrefs;

/**
 * 密码缓存密钥管理
 */
public final class PwdBuffCipher {

    private static PwdBuffCipher instance;
    /**
     * Output length in bytes requested from PBKDF2 for the key.
     */
    private static int keyLength = 16;
    private final String storeName = "pwdBuffStore";
    /**
     * Derived once and reused for the life of the singleton, so a later change of device ID or
     * install time has no effect until the process restarts.
     */
    private byte[] key;
    private byte[] iv;

    private PwdBuffCipher() {
    }

    public static PwdBuffCipher getInstance() {
        if (instance == null) {
            instance = new PwdBuffCipher();
        }

        return instance;
    }


    /**
     * The salt is the decimal string of firstInstallTime, so a reinstall yields a different key
     * and earlier ciphertext can no longer be decrypted.
     */
    private byte[] deriveKey(Context context) throws Exception {
        if (key != null) return key;
        String deviceId = null;
        try {
            deviceId = AppPrefs.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 取安装时间 作为密钥salt
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
        byte[] salt = String.valueOf(packageInfo.firstInstallTime).getBytes();
        this.key = Util.pkcs5PBKDF2(16 * 1024, deviceId.getBytes("utf-8"), salt, 1001, keyLength);
        return this.key;
    }

    private byte[] deriveIv() throws Exception {
        if (iv != null) return iv;
        String ivStr = "12345678" + "12345678";
        String saltStr = ivStr;
        iv = Util.pkcs5PBKDF2(16 * 1024, ivStr.getBytes(), saltStr.getBytes(), 1001, 16);
        return iv;
    }

    /**
     * Throws PkiException when no device ID is available, before any key is derived. The outputs
     * of update and doFinal are concatenated, and the result is Base64-encoded without wraps.
     */
    public final String encrypt(Context context, byte[] bs) throws Exception {
        String deviceId = null;
        try {
            deviceId = AppPrefs.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (deviceId == null) {
            throw new PkiException("不能缓存密码");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Cipher cip = new Cipher(41943040);
        cip.setKey(deriveKey(context));
        cip.setIV(deriveIv());
        cip.init(true);
        byte[] encData = cip.update(bs);
        out.write(encData);
        out.flush();
        encData = cip.doFinal();
        out.write(encData);
        out.flush();
        encData = out.toByteArray();
        cip.free();
        String instr = Base64.encodeToString(encData, Base64.NO_WRAP);
        // 解密校验加密结果
        try {
            byte[] decrypt = decrypt(context, instr);
            Log.e("abc", "decrypt check = " + Arrays.equals(bs, decrypt));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return instr;
    }

    /**
     * Reverses encrypt with the same cached key and IV. The cipher is freed in finally even when
     * decryption fails, and any failure propagates to the caller.
     */
    public final byte[] decrypt(Context context, String b64Str) throws Exception {
        Log.e("abc", "be decrypt data:" + b64Str);
        String deviceId = null;
        try {
            deviceId = AppPrefs.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] data = Base64.decode(b64Str, Base64.NO_WRAP);
        if (deviceId == null) {
            throw new PkiException("不能缓存密码");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Cipher cip = new Cipher(41943040);
        try {
            cip.setKey(deriveKey(context));
            cip.setIV(deriveIv());
            cip.init(false);
            byte[] enc = cip.update(data);
            out.write(enc);
            enc = cip.doFinal();
            out.write(enc);
        } finally {
            cip.free();
        }
        out.flush();
        return out.toByteArray();
    }
}
