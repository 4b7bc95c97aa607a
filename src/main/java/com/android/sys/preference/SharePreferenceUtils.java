/*
 * Forwards a static put straight to PrefsWriter.put, so values land in the same preference files.
 */
package com.android.sys.preference;

import com.android.sys.prefs.PrefsWriter;

/**
 * Same storage as PrefsWriter.
 */
public class SharePreferenceUtils {

    public static void putValue(String file, String key, Object value) {
        PrefsWriter.put(file, key, value);
    }
}
