/*
 * Converts dp to pixels using the display density of the context's resources.
 */
package net.belrerix.pki.cloudkey.utility;

import android.content.Context;

/**
 * dp to pixel conversion.
 */
public final class DensityUtil {
    private DensityUtil() {
    }

    public static int dpToPx(Context context, int dp) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel, e.g. 10 dp
        // at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
