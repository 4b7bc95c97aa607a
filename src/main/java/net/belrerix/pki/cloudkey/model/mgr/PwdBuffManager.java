/*
 * Caches and reads password data per certificate through the device service, with encryption done
 * by PwdBuffCipher. writePwd hashes the password, encrypts the hex hash and passes it to the
 * service's checkPassword. readPwd loads the stored token for an auth type and certificate and
 * decrypts it back to text. Certificates are identified by their DER encoding in unwrapped Base64.
 */
package net.belrerix.pki.cloudkey.model.mgr;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Base64;
import android.util.Log;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.cloudkey.device.CloudKeyService;
import net.belrerix.pki.cloudkey.device.DeviceCloudKeyService2;
import net.belrerix.pki.cloudkey.utility.DeviceInfoUtil;

/**
 * 密码放在密码缓存区，使用密钥加密，使用证书binary作key
 */
public final class PwdBuffManager {

    private static PwdBuffManager instance;
    private CloudKeyService service;
    private PwdBuffCipher pwdCipher;

    /**
     * Both collaborators are singletons fetched once here, so this manager shares the cached key
     * and IV with every other PwdBuffCipher caller.
     */
    private PwdBuffManager() {
        service = DeviceCloudKeyService2.getInstance();
        pwdCipher = PwdBuffCipher.getInstance();
    }

    public static PwdBuffManager getInstance() {
        if (instance == null) {
            instance = new PwdBuffManager();
        }
        return instance;
    }


    /**
     * 使用证书的base64做key获取密码缓存
     */
    public final String readPwd(int authActionType, @NonNull String certBase64, Context context) throws PkiException {
        String cipData = service.loadUserToken(authActionType, certBase64);
        Log.e("abc", "PWDBuff = " + cipData);
        // A null token means nothing is cached and is returned as null; a decryption or charset
        // error becomes PkiException.
        if (cipData == null) return null;
        byte[] data;
        try {
            data = pwdCipher.decrypt(context, cipData);
            // Returns whatever was encrypted; when the data came from writePwd, that is the hex
            // hash, not the password itself.
            return new String(data, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            throw new PkiException("数据解密失败，错误信息" + e.getMessage());
        }
    }

    public final String readPwdByCert(int authType, @NonNull Certificate cert, Context context) throws PkiException {
        return readPwd(authType, Base64.encodeToString(cert.derEncode(), Base64.NO_WRAP), context);
    }


    /**
     * Records only the certificate under the auth type in the service's preference store; no
     * password data is written here.
     */
    private void saveCertBase64(@NonNull String certBinaryBase64, int authActionType) {
        service.setPreference(certBinaryBase64, authActionType);
    }

    public final void savePwdByCert(int authActionType, @NonNull Certificate forCert) {
        String certBinaryBase64 = Base64.encodeToString(forCert.derEncode(), Base64.NO_WRAP);
        saveCertBase64(certBinaryBase64, authActionType);
    }

    /**
     * 把密码的哈希加密后存入密码缓存
     */
    public final boolean writePwd(Context context, int authActionType, @NonNull Certificate forCert, @NonNull String password) throws PkiException {
        String cypher;
        try {
            // Only the hex hash of the UTF-8 password is encrypted. hash.getBytes uses the default
            // charset, which does not change hex digits.
            String hash = DeviceInfoUtil.computeHashHex(password.getBytes("utf-8"));
            cypher = pwdCipher.encrypt(context, hash.getBytes());
        } catch (Exception e) {
            throw new PkiException("数据加密失败，错误信息" + e.getMessage());
        }

        // The result comes from the service's checkPassword with the encrypted hash; nothing is
        // stored locally by this method.
        return service.checkPassword(authActionType, forCert, cypher);
    }


}
