/*
 * Static boolean read and write that pass straight to PrefsWriter, so a null Boolean given to
 * putBoolean removes the key.
 */
package com.android.sys.prefs;

/**
 * Same storage as PrefsWriter.
 */
public class PreferenceUtils {

    public static boolean getBoolean(String file, String key, boolean defValue) {
        return PrefsWriter.getBoolean(file, key, defValue);
    }

    public static void putBoolean(String file, String key, Boolean value) {
        PrefsWriter.put(file, key, value);
    }
}
