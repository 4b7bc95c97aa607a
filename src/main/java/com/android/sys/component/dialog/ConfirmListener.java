/*
 * Callback with no arguments; CustomDialog calls it after dismissing a dialog when one of its
 * buttons is clicked.
 */
package com.android.sys.component.dialog;

public interface ConfirmListener {
    void confirminterface();
}
