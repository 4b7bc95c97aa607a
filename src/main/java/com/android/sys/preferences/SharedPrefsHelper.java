/*
 * Adds nothing to PrefsWriter; an instance reads and writes the one preference file named when it
 * is built.
 */
package com.android.sys.preferences;

import android.content.Context;

import com.android.sys.prefs.PrefsWriter;

/**
 * Same storage as PrefsWriter.
 */
public class SharedPrefsHelper extends PrefsWriter {

    public SharedPrefsHelper(Context context, String name) {
        super(context, name);
    }
}
