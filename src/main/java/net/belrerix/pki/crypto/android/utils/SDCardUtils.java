/*
 * Reports whether the external storage state is MEDIA_MOUNTED, which Android uses for mounted with
 * read and write access.
 */
package net.belrerix.pki.crypto.android.utils;

import android.os.Environment;

/**
 * External storage checks.
 */
public class SDCardUtils {
    public static boolean existSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
