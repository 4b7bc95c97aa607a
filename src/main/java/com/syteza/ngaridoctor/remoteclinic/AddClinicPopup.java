/*
 * Shows a two-entry list dialog and forwards the index of the tapped entry to a listener. The
 * index follows the order of the items array: 0 for the remote clinic entry and 1 for the online
 * clinic entry. Only show creates the dialog, so dismiss needs show to have run first, while
 * isShowing works before that.
 */
package com.syteza.ngaridoctor.remoteclinic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * The "add" menu of the cloud clinic desk: 0 books a remote clinic, 1 an online clinic.
 */
public class AddClinicPopup {

    public interface OnItemSelectedListener {
        void onItemSelected(int type);
    }

    private final Activity activity;
    /**
     * Optional: when it is unset, a tap only closes the dialog and no callback runs.
     */
    private OnItemSelectedListener listener;
    private AlertDialog dialog;

    public AddClinicPopup(Activity activity) {
        this.activity = activity;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void show() {
        // The item order sets the index passed to the listener, so reordering these strings
        // changes the type that callers receive.
        String[] items = {activity.getString(R.string.ngr_remoteclinic_add_remote_clinic),
                activity.getString(R.string.ngr_remoteclinic_add_online_clinic)};
        dialog = new AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onItemSelected(which);
                }
            }
        }).show();
    }

    public boolean isShowing() {
        // Returns false before the first show because dialog is still null.
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
