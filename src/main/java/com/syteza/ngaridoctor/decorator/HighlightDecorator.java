/*
 * Decorates every day in the copied set except the current one, colouring only the text with
 * SelectionDecorator.COLOR. setDay moves the excluded day.
 */
package com.syteza.ngaridoctor.decorator;

import android.text.style.ForegroundColorSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Collection;
import java.util.HashSet;

/**
 * The marked days in the highlight colour, except the one set with setDay (shown as selected).
 */
public class HighlightDecorator implements DayViewDecorator {
    private final HashSet<CalendarDay> days;
    private CalendarDay day;

    public HighlightDecorator(Collection<CalendarDay> days, CalendarDay day) {
        this.days = new HashSet<>(days);
        this.day = day;
    }

    public void setDay(CalendarDay day) {
        this.day = day;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // A null current day excludes nothing, so every marked day is coloured.
        return days.contains(day) && !day.equals(this.day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new ForegroundColorSpan(SelectionDecorator.COLOR));
    }
}
