/*
 * Reads and writes strings in one private SharedPreferences file, with every method holding the
 * class lock. Reads fall back to "{}" or "[]", so callers always get text a JSON parser can read.
 * A null context turns reads into those defaults and writes into no-ops.
 */
package com.tortalix.lib.common.runtime_info;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences存取值
 */
final class PrefsStore {

    private static synchronized SharedPreferences getPrefs(Context context) {
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences("winning_framework", Context.MODE_PRIVATE);
    }

    static synchronized String getJson(Context context, String key) {
        return getOrDefault(context, key, "{}");
    }

    static synchronized String getJsonArray(Context context, String key) {
        return getOrDefault(context, key, "[]");
    }

    private static synchronized String getOrDefault(Context context, String key, String defaultValue) {
        SharedPreferences sp = getPrefs(context);
        if (sp == null) {
            return defaultValue;
        }
        String val = sp.getString(key, defaultValue);
        // A stored empty string counts as missing, so it also yields the default.
        if (val == null || val.equals("")) {
            return defaultValue;
        }
        return val;
    }

    static synchronized void putString(Context context, String k, String v) {
        SharedPreferences sp = getPrefs(context);
        if (sp == null) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(k, v);
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();
    }

}
