/*
 * Marks the single day given to setDay with a filled oval in COLOR and white text; no day is
 * marked until setDay is called. COLOR and circle are package-private and are also used by the
 * other decorators in this package, so the selected and marked days share one look.
 */
package com.syteza.ngaridoctor.decorator;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.style.ForegroundColorSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

/**
 * The selected day: white on a filled circle.
 */
public class SelectionDecorator implements DayViewDecorator {
    /**
     * Package-private so the sibling decorators can reuse the same colour.
     */
    static final int COLOR = 0xff3d7dff;
    private CalendarDay day;

    public SelectionDecorator(Context context) {
    }

    public void setDay(CalendarDay day) {
        this.day = day;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return day.equals(this.day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setBackgroundDrawable(circle(COLOR));
        view.addSpan(new ForegroundColorSpan(0xffffffff));
    }

    /**
     * Builds a new drawable on each call, so each decorated day gets its own instance.
     */
    static ShapeDrawable circle(int color) {
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.getPaint().setColor(color);
        return drawable;
    }
}
