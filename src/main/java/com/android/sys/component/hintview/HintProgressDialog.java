/*
 * ProgressDialog preset to the given maximum and made non-cancelable, so it stays until code
 * dismisses it.
 */
package com.android.sys.component.hintview;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 进度框，max 为总步数。
 */
public class HintProgressDialog extends ProgressDialog {

    public HintProgressDialog(Context context, int max) {
        super(context);
        setMax(max);
        setCancelable(false);
    }
}
