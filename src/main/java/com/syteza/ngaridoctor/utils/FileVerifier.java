/*
 * Streams the file through an MD5 digest and compares the hex form with the given value. A null
 * value, a missing file or any read error gives false.
 */
package com.syteza.ngaridoctor.utils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Checks a downloaded file against the MD5 the server gave for it.
 */
public class FileVerifier {

    public static boolean verify(String filePath, String md5) {
        if (md5 == null) {
            return false;
        }
        try (InputStream in = new FileInputStream(filePath)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            // The hex is padded to 32 digits because BigInteger drops leading zeros; a digest
            // starting with byte 0x0a would otherwise print as a... and never match.
            String hex = String.format("%032x", new BigInteger(1, digest.digest()));
            // Case and surrounding spaces in the given value do not matter.
            return hex.equalsIgnoreCase(md5.trim());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
