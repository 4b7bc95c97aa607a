/*
 * Shows a titled message with one close button on the given activity. It does nothing when the
 * activity is null or finishing.
 */
package net.belrerix.pki.cloudkey.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Shows a message with a title and a close button.
 */
public final class AlertUtil {
    private AlertUtil() {
    }

    public static void showAlert(Activity activity, String title, String message) {
        // A finishing activity can no longer host a new dialog window, so the call returns before
        // building one.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton("关闭", null)
                .show();
    }
}
