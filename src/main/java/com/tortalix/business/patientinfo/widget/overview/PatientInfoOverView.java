/*
 * Puts together the patient overview: a date strip, a nursing panel, a records panel and a
 * statistics panel. setDataShareBus hands the same provider to this view and to each child. It
 * must come before the first setVisibility(VISIBLE), because that call builds the day list from
 * the admission date and selects the last day. A date selection refreshes the nursing and records
 * panels and sends four count requests whose handlers write into the statistics panel.
 */
package com.tortalix.business.patientinfo.widget.overview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.tortalix.business.patientinfo.PatientInfoProvider;
import com.tortalix.business.patientinfo.R;
import com.tortalix.business.patientinfo.activity.nis.WebNISActivity;
import com.tortalix.common.base.ProgressIndicator;
import com.tortalix.common.doctor.http.HttpRequestManager;
import com.tortalix.common.module.ModuleManager;
import com.tortalix.envrionment.GlobalCache;
import com.tortalix.lib.common.log.L;
import com.tortalix.lib.common.util.DateUtil;

import java.util.Calendar;

public class PatientInfoOverView extends LinearLayoutCompat {

    private PatientInfoProvider dataShareBus;

    private boolean initialized;
    private DateSelectView dateSelectView;
    private NISView nisView;
    private EMRView emrView;
    private StatisticsView statisticsView;

    public PatientInfoOverView(Context context) {
        super(context);
        initView(context);
    }

    public PatientInfoOverView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PatientInfoOverView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

       private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.patientinfo_layout_patientinfo_overview, this);

        // An empty listener makes the root clickable, so taps on its blank areas are consumed here
        // and do not reach views behind it.
        setOnClickListener((v) -> {});

        dateSelectView = findViewById(R.id.v_date_select);
        dateSelectView.setDateSelectListener((calendar, hospitalDays) -> {
            L.d(this, "dateSelect", "calendar = " + calendar);

            nisView.update(calendar, hospitalDays);
            emrView.update(calendar);

            // The date is stored on statisticsView before the URLs are built, because each URL
            // reads it from there. The "today" flag is computed from that same string and passed
            // to every handler.
            statisticsView.date = DateUtil.dateFormat(calendar, "yyyy-MM-dd");
            boolean today = DateUtil.isToday(statisticsView.date, "yyyy-MM-dd");
            // The count requests are skipped unless the provider is set and unable() is false; the
            // two panels updated above apply their own checks.
            if (statisticsView.dataShareBus != null && !statisticsView.dataShareBus.getPatientInfo().unable()) {
                // Only the order-count URL also sends brzt. The four requests are independent, and
                // each handler receives statisticsView to update.
                String orderUrl = GlobalCache.getHost(statisticsView.getContext()) + "/api/data/corder/date-count?patid="
                        + statisticsView.dataShareBus.getPatientInfo().getPatid() + "&brzt="
                        + statisticsView.dataShareBus.getPatientInfo().getBrzt() + "&date=" + statisticsView.date;
                HttpRequestManager.get(statisticsView.getContext(), orderUrl,
                        new OrderCountHandler(statisticsView, (ProgressIndicator) statisticsView.getContext(), "正在加载", today));
                String lisUrl = GlobalCache.getHost(statisticsView.getContext()) + "/api/data/clis/date-count?patid="
                        + statisticsView.dataShareBus.getPatientInfo().getPatid() + "&date=" + statisticsView.date;
                HttpRequestManager.get(statisticsView.getContext(), lisUrl,
                        new LisCountHandler(statisticsView, (ProgressIndicator) statisticsView.getContext(), "正在加载", today));
                String risUrl = GlobalCache.getHost(statisticsView.getContext()) + "/api/data/cris/date-count?patid="
                        + statisticsView.dataShareBus.getPatientInfo().getPatid() + "&date=" + statisticsView.date;
                HttpRequestManager.get(statisticsView.getContext(), risUrl,
                        new RisCountHandler(statisticsView, (ProgressIndicator) statisticsView.getContext(), "正在加载", today));
                String operationUrl = GlobalCache.getHost(statisticsView.getContext()) + "/api/data/coperation/date-ops?patid="
                        + statisticsView.dataShareBus.getPatientInfo().getPatid() + "&date=" + statisticsView.date;
                HttpRequestManager.get(statisticsView.getContext(), operationUrl,
                        new OperationHandler(statisticsView, (ProgressIndicator) statisticsView.getContext(), "正在加载", today));
            }

        });

        nisView = findViewById(R.id.v_nis);
        // Opening the nursing web page only checks for a provider, not unable().
        nisView.setOnClickListener((view) -> {
            if (dataShareBus == null) return;
            Intent intent = new Intent(getContext(), WebNISActivity.class);
            intent.putExtra("patid", dataShareBus.getPatientInfo().getPatid());
            getContext().startActivity(intent);
        });
        emrView = findViewById(R.id.v_emr);

        statisticsView = findViewById(R.id.v_statistics);

        // Opens the notes module for the patient and the currently selected date, with request
        // code 5001. The context is cast to Activity for the result.
        findViewById(R.id.tv_overview_notes).setOnClickListener((v) -> {
            if (dataShareBus == null ||dataShareBus.getPatientInfo().unable()) {
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putString("patid", dataShareBus.getPatientInfo().getPatid());
            bundle.putString("date", DateUtil.dateFormat(dateSelectView.getSelectedDate(), "yyyy-MM-dd"));
            bundle.putString("patientInfo", dataShareBus.getPatientInfo().getName() + " " + dataShareBus.getPatientInfo().getBed() + "床");
            bundle.putBoolean("showAll", true);

            ModuleManager.get("/notes/NotesModule")
                    .startActivityForResult("/notes/activity/NotesIndexActivity", bundle, (Activity) getContext(), 5001);

        });
    }

    /**
     * The day list is built only on the first change to VISIBLE. initialized is set even when no
     * provider was available, so later calls do not retry.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        if (visibility == VISIBLE && !initialized) {
            // Reads dateSelectView's provider, which is only set through setDataShareBus.
            if (dateSelectView.dataShareBus != null && !dateSelectView.dataShareBus.getPatientInfo().unable()) {
                String ryrq = dateSelectView.dataShareBus.getPatientInfo().getRyrq();
                String cyrq = dateSelectView.dataShareBus.getPatientInfo().getCyrq();
                dateSelectView.dateItems.clear();
                Calendar start = Calendar.getInstance();
                start.setTime(DateUtil.dateParse(ryrq, "yyyy-MM-dd"));
                // Without a usable discharge date, end stays at the current time, so the list runs
                // up to today.
                Calendar end = Calendar.getInstance();
                if (!TextUtils.isEmpty(cyrq) && !TextUtils.equals(cyrq, "null")) {
                    end.setTime(DateUtil.dateParse(cyrq, "yyyy-MM-dd"));
                }
                Calendar now = Calendar.getInstance();
                Calendar day = Calendar.getInstance();
                // 从入院日期逐日生成，直到出院日期或今天
                int offset = 0;
                // Each day is rebuilt from the admission year and month plus an offset in days;
                // Calendar carries overflow into later months. Example: admission on 30 January
                // with offset 3 gives day 33 of January, which becomes 2 February. The loop stops
                // after adding the day that matches the discharge date or today.
                while (true) {
                    day.set(Calendar.YEAR, start.get(Calendar.YEAR));
                    day.set(Calendar.MONTH, start.get(Calendar.MONTH));
                    day.set(Calendar.DAY_OF_MONTH, start.get(Calendar.DAY_OF_MONTH) + offset);
                    dateSelectView.dateItems.add(dateSelectView.new DateItem(day));
                    if (DateSelectView.isSameDay(day, end) || DateSelectView.isSameDay(day, now)) {
                        break;
                    }
                    offset++;
                }
                // The last item, the discharge date or today, is selected first.
                dateSelectView.selectedIndex = dateSelectView.dateItems.size() - 1;
                dateSelectView.adapter.notifyDataSetChanged();
                // The scroll is posted so it runs after the recycler has laid out the new items.
                dateSelectView.recyclerView.post(new DateScrollRunnable(dateSelectView));
                // Called after the list, index and adapter are updated, so it sees the final
                // selection.
                dateSelectView.notifyDateSelected();
                dateSelectView.getSpecialTimeNode();
            }
            initialized = true;
        }
    }

    /**
     * Passes the provider to every child panel, which each keep their own reference.
     */
    public void setDataShareBus(PatientInfoProvider dataShareBus) {
        this.dataShareBus = dataShareBus;
        dateSelectView.setDataShareBus(dataShareBus);
        nisView.setDataShareBus(dataShareBus);
        emrView.setDataShareBus(dataShareBus);
        statisticsView.setDataShareBus(dataShareBus);
    }
}
