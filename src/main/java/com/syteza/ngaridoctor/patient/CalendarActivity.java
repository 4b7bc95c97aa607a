/*
 * Shows a month calendar that marks and lists the days with follow-ups. The shown month is fetched
 * from the server, first today's month and then every month the user pages to. Each answer
 * replaces scheduleDays, the calendar's decorator and the text list below it. A tap on a day in
 * scheduleDays opens today's management through the router; taps on other days do nothing.
 */
package com.syteza.ngaridoctor.patient;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.utils.DateUtils;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.decorator.CalendarEventAdapter;
import com.syteza.ngaridoctor.patient.http.PatientHttpApi;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * The follow-up calendar: the days of the month shown that have follow-ups are marked and listed;
 * picking such a day opens today's management.
 */
@Route(path = "/patient/calendar")
public class CalendarActivity extends SysFragmentActivity implements OnDateSelectedListener, OnMonthChangedListener {
    private MaterialCalendarView calendar;
    private CalendarEventAdapter marks;
    /**
     * Holds the days of the month now shown; only loadMonth fills it and onDateSelected reads it.
     */
    private ArrayList<CalendarDay> scheduleDays = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PatientResources.LayoutRes.ngr_patient_activity_calendar);
        ((TextView) findViewById(PatientResources.IdRes2.lblcenter)).setText(PatientResources.StringRes2.ngr_patient_followup_calendar);
        setClickableItems(PatientResources.IdRes2.llback);
        calendar = (MaterialCalendarView) findViewById(PatientResources.IdRes2.calendar);
        calendar.setOnDateChangedListener(this);
        calendar.setOnMonthChangedListener(this);
        loadMonth(CalendarDay.today());
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        // The check relies on CalendarDay equality by year, month and day, so only a day returned
        // for this month opens the page.
        if (scheduleDays.contains(date)) {
            // The route opens today's management whatever day was tapped.
            ARouter.getInstance().build("/patient/todaymanagementpatient").navigation(this);
        }
    }

    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        loadMonth(date);
    }

    /**
     * The server answers the month's days as "yyyy-MM-dd HH:mm:ss".
     */
    private void loadMonth(CalendarDay month) {
        // The request always names the month's first day at midnight: the date is formatted to
        // "yyyy-MM" and "-01 00:00:00" is appended, giving "yyyy-MM-01 00:00:00".
        HttpClient.getInstance().create(PatientHttpApi.class).findMyScheduleWithMonth(AppSession.doctorId, DateUtils.format(month.getDate(), "yyyy-MM") + "-01 00:00:00")
                .compose(RxTransformers.bindLifecycle(this.<ArrayList<String>>bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<ArrayList<String>>() {
                    @Override
                    public void onNext(ArrayList<String> days) {
                        scheduleDays.clear();
                        ArrayList<String> shown = new ArrayList<>();
                        for (String day : days) {
                            try {
                                // parse reads only the leading "yyyy-MM-dd" of each answer and
                                // ignores the time after it. A day that fails to parse is left out
                                // of both the marks and the list.
                                scheduleDays.add(CalendarDay.from(new SimpleDateFormat("yyyy-MM-dd").parse(day)));
                                // The first 10 characters are the date part, so the list shows
                                // days without their time.
                                shown.add(day.substring(0, 10));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        // The previous month's decorator is removed before the new one is added,
                        // so marks do not pile up across months.
                        calendar.removeDecorator(marks);
                        marks = new CalendarEventAdapter(CalendarActivity.this, scheduleDays);
                        calendar.addDecorator(marks);
                        TextView list = (TextView) findViewById(PatientResources.IdRes2.tv_schedule_days);
                        // With no days the list shows the no-follow-up message; otherwise it shows
                        // one day per line.
                        list.setText(shown.isEmpty() ? getString(PatientResources.StringRes2.ngr_patient_no_followup_month) : TextUtils.join("\n", shown));
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == PatientResources.IdRes2.llback) {
            finish();
        }
    }
}
