/*
 * Builds a system alert dialog with a message, an optional title, an OK button and, when
 * showCancel is set, a Cancel button. Each button reports its answer and the caller's bundle to
 * the AlertDialogUser. The resource-id constructor only turns its ids into strings and hands over
 * to the string constructor.
 */
package com.hyphenate.easeui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.hyphenate.easeui.R;

/**
 * A question with OK (and, when asked for, Cancel); the answer goes to the user with the bundle.
 */
public class EaseAlertDialog extends AlertDialog {

    public EaseAlertDialog(Context context, int titleRes, int msgRes, Bundle bundle, AlertDialogUser user, boolean showCancel) {
        this(context, context.getString(titleRes), context.getString(msgRes), bundle, user, showCancel);
    }

    public EaseAlertDialog(Context context, String title, String msg, final Bundle bundle, final AlertDialogUser user, boolean showCancel) {
        super(context);
        // A null title leaves the dialog without one; the message is set as given.
        if (title != null) {
            setTitle(title);
        }
        setMessage(msg);
        setButton(BUTTON_POSITIVE, context.getString(R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With no user the buttons still close the dialog, as AlertDialog buttons do, but
                // the answer goes nowhere.
                if (user != null) {
                    user.onResult(true, bundle);
                }
            }
        });
        if (showCancel) {
            setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (user != null) {
                        user.onResult(false, bundle);
                    }
                }
            });
        }
    }

    public interface AlertDialogUser {
        void onResult(boolean confirmed, Bundle bundle);
    }
}
