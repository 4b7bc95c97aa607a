/*
 * Copies the marked days into a set and keeps one current day that setDay can change. A day is
 * decorated only when it equals the current day and is also in the set. It draws the same filled
 * circle and white text as SelectionDecorator, through that class's circle helper and COLOR.
 */
package com.syteza.ngaridoctor.decorator;

import android.content.Context;
import android.text.style.ForegroundColorSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Collection;
import java.util.HashSet;

/**
 * The marked day set with setDay, when it is one of the marked days: white on a filled circle.
 */
public class EnabledDaysDecorator implements DayViewDecorator {
    private final HashSet<CalendarDay> days;
    private CalendarDay day;

    public EnabledDaysDecorator(Context context, Collection<CalendarDay> days, CalendarDay day) {
        // Because of the copy, later changes to the caller's collection are not seen.
        this.days = new HashSet<>(days);
        this.day = day;
    }

    public void setDay(CalendarDay day) {
        this.day = day;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // With a null current day nothing matches.
        return day.equals(this.day) && days.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setBackgroundDrawable(SelectionDecorator.circle(SelectionDecorator.COLOR));
        view.addSpan(new ForegroundColorSpan(0xffffffff));
    }
}
