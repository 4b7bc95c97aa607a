package com.syteza.ngaridoctor.decorator;

import android.content.Context;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Collection;
import java.util.HashSet;

/**
 * The days that have events (schedules, sources ...): a light circle behind each. The day given
 * as selected is left to the selection decorators.
 */
public class CalendarEventAdapter implements DayViewDecorator {
    private static final int COLOR = 0xffdce8ff;
    private final HashSet<CalendarDay> days;
    private final CalendarDay selected;

    public CalendarEventAdapter(Context context, Collection<CalendarDay> days) {
        this(context, days, null);
    }

    public CalendarEventAdapter(Context context, Collection<CalendarDay> days, CalendarDay selected) {
        this.days = new HashSet<>(days);
        this.selected = selected;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return days.contains(day) && !day.equals(selected);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setBackgroundDrawable(SelectionDecorator.circle(COLOR));
    }
}
