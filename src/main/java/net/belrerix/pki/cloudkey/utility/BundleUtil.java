/*
 * Chooses the Bundle put method from the runtime type of the value, so the matching typed getter
 * can read it back.
 */
package net.belrerix.pki.cloudkey.utility;

import android.os.Bundle;

import java.io.Serializable;

/**
 * Puts a value of any kind into a Bundle under the method its type needs.
 */
public final class BundleUtil {
    private BundleUtil() {
    }

    /**
     * Order matters: Integer, Long, Boolean, String and byte[] are all Serializable, so they must
     * be tested before the Serializable branch, or they would be stored as plain serializables.
     * For example, Integer 5 goes through putInt and reads back with getInt. A null value or a
     * non-Serializable object matches no branch and is silently not stored.
     */
    public static void putValueToBundle(String key, Object value, Bundle b) {
        if (value instanceof Integer) {
            b.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            b.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            b.putBoolean(key, (Boolean) value);
        } else if (value instanceof String) {
            b.putString(key, (String) value);
        } else if (value instanceof byte[]) {
            b.putByteArray(key, (byte[]) value);
        } else if (value instanceof Serializable) {
            b.putSerializable(key, (Serializable) value);
        }
    }
}
