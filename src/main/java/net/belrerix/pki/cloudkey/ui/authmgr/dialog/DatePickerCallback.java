package net.belrerix.pki.cloudkey.ui.authmgr.dialog;

import java.util.Date;

/**
 * Told the date picked in a DatePikerDialog.
 */
public interface DatePickerCallback {
    void onDateSelected(Date date);
}
