/*
 * Holds one lazily created AES key and cipher, built from a fixed app key string, and encrypts
 * byte arrays with them. The key bytes are zero-padded up to a multiple of 16, the Bouncy Castle
 * provider is registered, and the cipher is requested in ECB mode with PKCS7 padding from that
 * provider.
 */
package com.tortalix.common.security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.nio.charset.Charset;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

class AesCipher {
    private static AesCipher instance;
    private Key key;
    private Cipher cipher;
    private byte[] emptyBytes = new byte[0];

    private AesCipher() {
        byte[] appkeyBytes = "YOUR_AES_KEY".getBytes(Charset.forName("UTF-8"));
        byte[] keyBytes;
        if (appkeyBytes.length % 16 == 0) {
            keyBytes = appkeyBytes;
        } else {
            // Example: a 20-byte key gives 20 / 16 + 1 = 2 blocks, so keyBytes is 32 bytes, with
            // the 20 key bytes first and the last 12 left as zero.
            int pad = appkeyBytes.length % 16 == 0 ? 0 : 1;
            int size = appkeyBytes.length / 16 + pad;
            keyBytes = new byte[size * 16];
            Arrays.fill(keyBytes, (byte) 0);
            System.arraycopy(appkeyBytes, 0, keyBytes, 0, appkeyBytes.length);
        }

        /* 加解密需要先将密码长度补齐至16
         * 加解密都是对数据进行16长度的分组加密
         */
        Security.addProvider(new BouncyCastleProvider());
        key = new SecretKeySpec(keyBytes, "AES");   // 使用BC做加解密
        try {
            // If the provider or transformation cannot be found, the exception is only printed and
            // cipher stays null.
            cipher = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | NoSuchProviderException e) {
            e.printStackTrace();
        }
    }

    public static AesCipher getInstance() {
        if (instance == null) {
            synchronized (AesCipher.class) {
                if (instance == null) {
                    instance = new AesCipher();
                }
            }
        }

        return instance;
    }

    public final byte[] encrypt(byte[] source) {
        byte[] result;
        try {   // 使用AES密码组加密
            cipher.init(Cipher.ENCRYPT_MODE, key);
            result = cipher.doFinal(source);
        } catch (Exception e) {
            // Any failure is caught here, including a null cipher left by the constructor, and
            // yields the one-byte array {1} instead of an exception.
            result = new byte[] { 1 };
        }
        return result;
    }
}
