/*
 * Adds four NumberPickers in a row, in the order year, month, day and period, each with equal
 * layout weight. The year, month and day wheels are seeded from the given calendar, and the period
 * wheel from an index. A hidden wheel is only set to GONE, so it still holds its seeded value.
 * getDate and getSZX read the wheels' current values on every call.
 */
package com.syteza.ngaridoctor.customtimepicker;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Wheels for a day and a part of it (morning, afternoon, night). The type array says which of
 * year, month and day are shown.
 */
public class SZXWheelTime extends LinearLayout {
    public enum SZX {
        MORNING, AFTERNOON, NIGHT
    }

    private static final String[] PERIODS = {"上午", "下午", "晚上"};
    private final NumberPicker year;
    private final NumberPicker month;
    private final NumberPicker day;
    private final NumberPicker period;

    public SZXWheelTime(Context context, boolean[] type, Calendar date, int selectedIndex) {
        super(context);
        setOrientation(HORIZONTAL);
        // The year range is only the seeded year plus or minus one.
        year = wheel(context, date.get(Calendar.YEAR) - 1, date.get(Calendar.YEAR) + 1, date.get(Calendar.YEAR), type[0]);
        month = wheel(context, 1, 12, date.get(Calendar.MONTH) + 1, type[1]);
        day = wheel(context, 1, 31, date.get(Calendar.DAY_OF_MONTH), type[2]);
        period = new NumberPicker(context);
        period.setMinValue(0);
        period.setMaxValue(PERIODS.length - 1);
        period.setDisplayedValues(PERIODS);
        // Out-of-range indices are clamped: 5 becomes 2 and -1 becomes 0.
        period.setValue(Math.max(0, Math.min(selectedIndex, PERIODS.length - 1)));
        addView(period, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    private NumberPicker wheel(Context context, int min, int max, int value, boolean shown) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        picker.setVisibility(shown ? View.VISIBLE : View.GONE);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    public Date getDate() {
        Calendar calendar = Calendar.getInstance();
        // Clearing first drops the current time of day, so the result falls at midnight local
        // time.
        calendar.clear();
        calendar.set(year.getValue(), month.getValue() - 1, 1);
        // The day wheel always allows 31, so the day is set after the year and month and capped at
        // that month's length. For example, day 31 in a 30-day month gives day 30.
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(day.getValue(), calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return calendar.getTime();
    }

    public SZX getSZX() {
        // PERIODS and the enum share their order, so wheel value 1 maps to AFTERNOON.
        return SZX.values()[period.getValue()];
    }
}
