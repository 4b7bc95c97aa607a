/*
 * Static file helpers: checking an Android asset directory for a name, streaming an input into a
 * file path, and writing or recognising a soft device key file by its fixed header. Each method
 * opens and closes its own streams.
 */
package net.belrerix.pki.crypto.android.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * File helpers: asset lookup and copy, and the soft device's key file.
 */
public class FileUtils {
    /** First bytes of a soft device key file. */
    private static final byte[] SOFT_DEVICE_HEADER = "BELRERIX-SOFTDEVICE-V2\n".getBytes();

    /**
     * An entry counts as present only on an exact name match within the listing of that one asset
     * directory; a null listing counts as absent.
     */
    public static boolean hasAssetFile(Context context, String dir, String name) throws IOException {
        String[] names = context.getAssets().list(dir);
        return names != null && Arrays.asList(names).contains(name);
    }

    /**
     * The input stream is closed on every path, including when the output file cannot be opened,
     * so callers must not use it afterwards.
     */
    public static void copy(InputStream in, String path) throws IOException {
        OutputStream out;
        try {
            out = new FileOutputStream(path);
        } catch (IOException e) {
            in.close();
            throw e;
        }
        try {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } finally {
            out.close();
            in.close();
        }
    }

    /**
     * A file shorter than the header returns false without being opened; if one read returns fewer
     * octets than the header, the result is also false rather than an exception.
     */
    public static boolean isSoftDeviceFormat(String path) throws IOException {
        File f = new File(path);
        if (f.length() < SOFT_DEVICE_HEADER.length) {
            return false;
        }
        byte[] head = new byte[SOFT_DEVICE_HEADER.length];
        InputStream in = new FileInputStream(f);
        try {
            return in.read(head) == head.length && Arrays.equals(head, SOFT_DEVICE_HEADER);
        } finally {
            in.close();
        }
    }

    /**
     * Parent directories are created first, and the mkdirs result is not checked, so a failure
     * there shows up as the FileOutputStream exception. An existing file is truncated to just the
     * header.
     */
    public static void createSoftDeviceFileV2(String path) throws IOException {
        File f = new File(path);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        OutputStream out = new FileOutputStream(f);
        try {
            out.write(SOFT_DEVICE_HEADER);
        } finally {
            out.close();
        }
    }
}
