/*
 * Persists one string, the doctor tag, under the key doctorTag in a PrefsWriter store of the same
 * name. Reads default to an empty string. Saving null returns false and leaves the stored value
 * unchanged.
 */
package com.syteza.ngaridoctor.prefs;

import android.content.Context;

import com.android.sys.prefs.PrefsWriter;

/**
 * 保存医生认证标记
 */

public class DoctorTagStore {
    private PrefsWriter store;
    private String tagKey = "doctorTag";

    public DoctorTagStore(Context context) {
        store = new PrefsWriter(context, tagKey);
    }

    public String getDoctorTag() {
        return store.getString(tagKey, "");
    }

    public boolean saveDoctorTag(String doctorTag) {
        if (doctorTag == null) {
            return false;
        } else {
            return store.putString(tagKey, doctorTag);
        }
    }
}
