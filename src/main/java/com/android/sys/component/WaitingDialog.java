package com.android.sys.component;

import android.app.Activity;

/**
 * The global waiting dialog (LoadingDialog) shown and closed by static calls.
 */
public class WaitingDialog {

    public static void show(Activity activity) {
        LoadingDialog.showWithOptions(activity, false, false);
    }

    public static void dismiss() {
        LoadingDialog.dismiss();
    }
}
