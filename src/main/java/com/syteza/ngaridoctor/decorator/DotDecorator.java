/*
 * Marks at most one day. shouldDecorate compares each calendar day with the stored one, and
 * decorate adds a dot span of radius 5 in COLOR.
 */
package com.syteza.ngaridoctor.decorator;

import android.content.Context;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

/**
 * A dot under one day, today until setDay names another (null: no day).
 */
public class DotDecorator implements DayViewDecorator {
    private static final int COLOR = 0xff3d7dff;
    private CalendarDay day = CalendarDay.today();

    public DotDecorator(Context context) {
    }

    public void setDay(CalendarDay day) {
        this.day = day;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Calling equals on the given day rather than the stored one means a null stored day
        // simply matches nothing.
        return day.equals(this.day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new DotSpan(5, COLOR));
    }
}
