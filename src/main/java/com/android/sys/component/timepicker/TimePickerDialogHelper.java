/*
 * Time picker dialog with no behavior of its own. The constructor passes the listener, starting
 * hour, minute and 24-hour flag straight to CustomTimePickerDialog.
 */
package com.android.sys.component.timepicker;

import android.content.Context;

import com.android.sys.component.picker.CustomTimePickerDialog;

/**
 * Same time picker as CustomTimePickerDialog.
 */
public class TimePickerDialogHelper extends CustomTimePickerDialog {

    public TimePickerDialogHelper(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
        super(context, listener, hourOfDay, minute, is24HourView);
    }
}
