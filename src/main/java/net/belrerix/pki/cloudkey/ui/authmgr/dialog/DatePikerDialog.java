/*
 * Opens the platform date picker at today's date and reports the chosen day as a Date. Each show
 * call builds its own Calendar, so the result keeps the time of day at which show ran.
 */
package net.belrerix.pki.cloudkey.ui.authmgr.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Picks a day, starting at today, and hands it to mListener.
 */
public final class DatePikerDialog {
    /**
     * Read when a date is picked rather than when show runs, so it may be set after show; if it is
     * null, the pick is dropped.
     */
    public DatePickerCallback mListener;
    private final Context context;

    public DatePikerDialog(Context context) {
        this.context = context;
    }

    public void show() {
        // Taken at show time; its hour, minute and second survive into the returned Date because
        // set(year, month, day) changes only the date.
        final Calendar calendar = Calendar.getInstance();
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // month is zero-based, as DatePicker and Calendar both count months from 0, so it
                // passes straight through with no adjustment.
                calendar.set(year, month, dayOfMonth);
                if (mListener != null) {
                    mListener.onDateSelected(calendar.getTime());
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}
