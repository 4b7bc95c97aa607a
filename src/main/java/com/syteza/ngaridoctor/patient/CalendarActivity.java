package com.syteza.ngaridoctor.patient;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CalendarView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.utils.DateUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.patient.http.PatientHttpApi;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The follow-up calendar: picking a day lists the days of its month that have follow-ups; a day
 * with follow-ups opens today's management.
 */
@Route(path = "/patient/calendar")
public class CalendarActivity extends SysFragmentActivity {
    private String shownMonth;
    private ArrayList<String> scheduleDays = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PatientResources.LayoutRes.ngr_patient_activity_calendar);
        ((TextView) findViewById(PatientResources.IdRes2.lblcenter)).setText(PatientResources.StringRes2.ngr_patient_followup_calendar);
        setClickableItems(PatientResources.IdRes2.llback);
        CalendarView calendar = (CalendarView) findViewById(PatientResources.IdRes2.calendar);
        calendar.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                Calendar day = Calendar.getInstance();
                day.set(year, month, dayOfMonth);
                String date = DateUtils.format(day.getTime(), DateUtils.DATE);
                if (scheduleDays.contains(date)) {
                    com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/patient/todaymanagementpatient").navigation(CalendarActivity.this);
                }
                loadMonth(date.substring(0, 7));
            }
        });
        loadMonth(DateUtils.format(new java.util.Date(), DateUtils.DATE).substring(0, 7));
    }

    /**
     * month is "yyyy-MM"; a month already shown is not asked for again.
     */
    private void loadMonth(final String month) {
        if (month.equals(shownMonth)) {
            return;
        }
        HttpClient.getInstance().create(PatientHttpApi.class).findMyScheduleWithMonth(AppSession.doctorId, month + "-01 00:00:00")
                .compose(RxTransformers.bindLifecycle(this.<ArrayList<String>>bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<ArrayList<String>>() {
                    @Override
                    public void onNext(ArrayList<String> days) {
                        shownMonth = month;
                        scheduleDays.clear();
                        scheduleDays.addAll(days);
                        TextView list = (TextView) findViewById(PatientResources.IdRes2.tv_schedule_days);
                        list.setText(days.isEmpty() ? getString(PatientResources.StringRes2.ngr_patient_no_followup_month) : TextUtils.join("\n", days));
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
