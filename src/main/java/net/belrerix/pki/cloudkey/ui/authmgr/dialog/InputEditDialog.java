/*
 * Builds a vertical layout with a title, sub title and edit box once in the constructor, then
 * shows it in an AlertDialog on demand. Callers fill the public text views and listeners before
 * show, because show reads them only at that moment. The cancel button calls dialog.cancel, so
 * both it and a back-key dismissal reach mOnCancelListener.
 */
package net.belrerix.pki.cloudkey.ui.authmgr.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog asking for one line of text: title, sub title, the edit box, OK and cancel.
 */
public final class InputEditDialog {
    /**
     * Public so callers set the title text directly; no setter is provided.
     */
    public final TextView mTvTitle;
    public final TextView mTvSubTitle;
    public final EditText mEditText;
    /**
     * Picked up at show time; setting it afterwards has no effect on a dialog already shown.
     */
    public DialogInterface.OnCancelListener mOnCancelListener;
    /**
     * May be null, in which case OK just dismisses the dialog and getEditText still returns what
     * was typed.
     */
    public DialogInterface.OnClickListener mOnOkListener;
    private final Context context;
    private final LinearLayout content;
    /**
     * Defaults to true. It governs only the back key and outside touches, since the cancel button
     * cancels either way.
     */
    private boolean cancelable = true;

    public InputEditDialog(Context context) {
        this.context = context;
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        mTvTitle = new TextView(context);
        mTvSubTitle = new TextView(context);
        mEditText = new EditText(context);
        // Views are added in display order from top to bottom: title, sub title, edit box.
        content.addView(mTvTitle);
        content.addView(mTvSubTitle);
        content.addView(mEditText);
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /**
     * Reads the live edit box, so it works both while the dialog is open and after it closes.
     */
    public String getEditText() {
        return mEditText.getText().toString();
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setView(content)
                .setCancelable(cancelable)
                .setOnCancelListener(mOnCancelListener)
                .setPositiveButton(android.R.string.ok, mOnOkListener)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel rather than dismiss, so mOnCancelListener fires for this button
                        // as well as for the back key.
                        dialog.cancel();
                    }
                })
                .show();
    }
}
