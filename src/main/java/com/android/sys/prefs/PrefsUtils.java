/*
 * Static string read and generic put that pass straight to PrefsWriter, keeping its type rules and
 * defaults.
 */
package com.android.sys.prefs;

/**
 * Same storage as PrefsWriter.
 */
public class PrefsUtils {

    public static String getString(String file, String key, String defValue) {
        return PrefsWriter.getString(file, key, defValue);
    }

    public static void put(String file, String key, Object value) {
        PrefsWriter.put(file, key, value);
    }
}
