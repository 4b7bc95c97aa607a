/*
 * Thin DatePickerDialog subclass that passes the listener and the starting year, month and day
 * unchanged to the platform dialog.
 */
package com.android.sys.component.dialog;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * 选择日期的对话框(系统日期选择器)，month 从 0 起。
 */
public class SysDatePickerDialog extends DatePickerDialog {

    public SysDatePickerDialog(Context context, OnDateSetListener listener, int year, int month, int dayOfMonth) {
        super(context, listener, year, month, dayOfMonth);
    }
}
