/*
 * Builds MD5 signatures. md5Concat joins key, mpiid, opentime and salt in that order, with no
 * separator, and hashes the result; md5Hex returns the digest as lowercase hex.
 */
package com.syteza.ngaridoctor.jsvideo.sign;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 视频md5 sign签名
 */
public class Md5Signer {

    public static String md5Concat(String key, String mpiid, String opentime, String salt) {
        return md5Hex(key + mpiid + opentime + salt);
    }

    public static String md5Hex(String data) {
        byte[] bytes = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input is hashed in that
            // encoding.
            md.update(data.getBytes());
            bytes = md.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("缺少md5算法！");
        }
        BigInteger bigInt = new BigInteger(1, bytes);
        String result = bigInt.toString(16);
        // BigInteger drops leading zero digits. A digest starting with byte 0x0f prints only 31
        // digits, so this pads it back to 32.
        while (result.length() < 32) {
            result = "0" + result;
        }
        return result;
    }
}
