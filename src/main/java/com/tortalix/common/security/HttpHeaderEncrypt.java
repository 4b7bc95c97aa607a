/*
 * Turns a header string into a sign by encrypting its UTF-8 bytes with the shared AesCipher and
 * Base64-encoding the result without line breaks, logging both input and output.
 */
package com.tortalix.common.security;

import android.util.Base64;

import com.tortalix.lib.common.log.L;

import java.nio.charset.Charset;

public class HttpHeaderEncrypt {
    public String generateSign(String unencoded) {
        synchronized (this) {
            L.d(this, "generateSign", "content = " + unencoded);

            String sign = "";
            byte[] unencryptedBytes = unencoded.getBytes(Charset.forName("UTF-8"));
            byte[] encryptedBytes = AesCipher.getInstance().encrypt(unencryptedBytes);
            if (encryptedBytes != null) {
                // NO_WRAP keeps the sign on a single line, as an HTTP header value needs.
                sign = Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);
            }

            L.d(this, "generateSign", "sign = " + sign);
            return sign;
        }
    }
}
