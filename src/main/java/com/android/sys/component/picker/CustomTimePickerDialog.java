/*
 * Passes all arguments straight to the platform TimePickerDialog constructor and adds no behaviour
 * of its own.
 */
package com.android.sys.component.picker;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * 选择时刻的对话框(系统时间选择器)。
 */
public class CustomTimePickerDialog extends TimePickerDialog {

    public CustomTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
        super(context, listener, hourOfDay, minute, is24HourView);
    }
}
