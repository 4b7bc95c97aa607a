package com.android.sys.preferences;

import com.android.sys.prefs.PrefsWriter;

/**
 * Same storage as PrefsWriter.
 */
public class SharedPrefsHelper {

    public static void put(String file, String key, Object value) {
        PrefsWriter.put(file, key, value);
    }
}
