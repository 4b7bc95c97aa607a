package com.syteza.ngaridoctor.action;

import android.app.Activity;

import com.syteza.ngaridoctor.AppSession;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Loads the marks of the calendar month that holds date for the logged-in doctor.
 * Posts eh.pendingTaskService.findCalendarDataByMonth.
 */
public class CalendarDataRequest extends RpcAction {

    private Date date;

    public CalendarDataRequest(Activity activity, Date date) {
        super(activity);
        this.date = date;
    }

    @Override
    public void execute() {
        post("eh.pendingTaskService", "findCalendarDataByMonth", Integer.parseInt(AppSession.doctorId),
                new SimpleDateFormat("yyyy-MM").format(date));
    }
}
