/*
 * Stores and reads the current variant through RuntimeInfoManager, keyed by the Variant class.
 * update writes a new Variant, and matches and isEmpty read it back, using an EMPTY-named fallback
 * when the lookup fails.
 */
package com.tortalix.common.doctor.variant;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tortalix.lib.common.runtime_info.InstanceEmptyException;
import com.tortalix.lib.common.runtime_info.RuntimeInfoManager;

public class VariantManager {
    public static void update(Context context, @NonNull String variantName) {
        RuntimeInfoManager.set(context, new Variant(variantName));
    }

    private static Variant getVariant(Context context) {
        try {
            return RuntimeInfoManager.get(context, Variant.class);
        } catch (InstanceEmptyException e) {
            e.printStackTrace();
        }
        return Variant.newEmptyInstance();
    }

    public static boolean matches(Context context, @NonNull String variantName) {
        // TextUtils.equals also handles null names, and matches(context, "EMPTY") is true for the
        // fallback instance.
        return TextUtils.equals(getVariant(context).getName(), variantName);
    }

    public static boolean isEmpty(Context context) {
        return Variant.EMPTY_VARIANT_NAME.equals(getVariant(context).getName());
    }

    public interface Variants {
        String NGARI = "ngari";
    }
}
