/*
 * Shows a horizontal strip of days, one DateItem per entry in dateItems, and a header text for the
 * chosen day. Tapping a day stores its position in selectedIndex, redraws the strip, rewrites the
 * header and tells the listener the one-based day number. getSpecialTimeNode fetches timeline
 * markers for the current patient and attaches each marker's tag to the matching day. The
 * package-private fields are read by other classes in this package, such as the scroll runnable.
 */
package com.tortalix.business.patientinfo.widget.overview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortalix.business.patientinfo.PatientInfoProvider;
import com.tortalix.business.patientinfo.R;
import com.tortalix.common.base.SimpleRecyclerViewAdapter;
import com.tortalix.common.doctor.http.DResponseHandler;
import com.tortalix.common.doctor.http.HttpRequestManager;
import com.tortalix.envrionment.GlobalCache;
import com.tortalix.lib.common.log.L;
import com.tortalix.lib.common.util.DateUtil;
import com.tortalix.lib.common.util.JSON;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class DateSelectView extends LinearLayoutCompat {
    /**
     * Index 0 is empty because Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday).
     */
    private final static String[] WEEK_NAMES = new String[]{"", "日", "一", "二", "三", "四", "五", "六"};
    RecyclerView recyclerView;
    private TextView selectedDateText;

    PatientInfoProvider dataShareBus;

    /**
     * The adapter receives this same list, so changes to it appear after a notify call.
     */
    List<DateItem> dateItems = new ArrayList<>();
    DateAdapter adapter;
    // 被选中的日期下标，从0开始
    int selectedIndex = -1;
    private DateSelectListener dateSelectListener;

    public DateSelectView(Context context) {
        super(context);
        initView(context);
    }

    public DateSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DateSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.patientinfo_layout_overview_date_select, this);
        recyclerView = findViewById(R.id.rv_date);
        selectedDateText = findViewById(R.id.tv_selected_date);

        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // The adapter is kept in a field so getSpecialTimeNode can redraw after adding tags.
        recyclerView.setAdapter(adapter = new DateAdapter(context, dateItems));
    }

    /**
     * With no valid selection, including the initial -1, the current time is returned.
     */
    Date getSelectedDate() {
        if (selectedIndex < 0 || selectedIndex > dateItems.size() - 1)
            return new Date();
        return new Date(dateItems.get(selectedIndex).timeMillis);
    }

    /**
     * Out-of-range indexes are ignored. The header is updated before the listener is called, and
     * the listener gets selectedIndex + 1, e.g. index 0 becomes day 1.
     */
    final void notifyDateSelected() {
        if (selectedIndex < 0 || selectedIndex > dateItems.size() - 1)
            return;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateItems.get(selectedIndex).timeMillis);
        setSelectedDayStr(calendar);
        if (dateSelectListener != null)
            dateSelectListener.onDateSelected(calendar, selectedIndex + 1);
    }

    // 改变显示的当前日期
    private void setSelectedDayStr(Calendar calendar) {
        // Writes the date as yyyy-MM-dd, then 星期 with the weekday name, then the one-based day
        // count, e.g. index 2 gives 住院第3天.
        StringBuilder sb = new StringBuilder();
        sb.append(DateUtil.dateFormat(calendar, "yyyy-MM-dd"));
        sb.append(" ");
        sb.append("星期" + WEEK_NAMES[calendar.get(Calendar.DAY_OF_WEEK)]);
        sb.append("(住院第");
        sb.append(selectedIndex + 1);
        sb.append("天)");
        selectedDateText.setText(sb.toString());
    }

    /**
     * Compares only year, month and day of month, so different times on the same calendar day
     * count as equal.
     */
    static boolean isSameDay(@NonNull Calendar date1, @NonNull Calendar date2) {
        return date1.get(Calendar.YEAR) == date2.get(Calendar.YEAR) &&
                date1.get(Calendar.MONTH) == date2.get(Calendar.MONTH) &&
                date1.get(Calendar.DAY_OF_MONTH) == date2.get(Calendar.DAY_OF_MONTH);
    }

    void setDataShareBus(PatientInfoProvider dataShareBus) {
        this.dataShareBus = dataShareBus;
    }

    void setDateSelectListener(DateSelectListener dateSelectListener) {
        this.dateSelectListener = dateSelectListener;
    }

    /**
     * dataShareBus must be set first, because the request URL uses its patient id.
     */
    void getSpecialTimeNode() {
        String strUrl = GlobalCache.getHost(getContext()) + "/api/data/cpatient/timeline-dot?patid=" + dataShareBus.getPatientInfo().getPatid();
        HttpRequestManager.get(getContext(), strUrl, new DResponseHandler() {
            @Override
            protected void onSuccessContentParse(JSONObject response) {
                List<String> timeNodeList = JSON.parseArray(response, "data", String.class);
                L.d(DateSelectView.this, "getSpecialTimeNode", "timeNodeList", timeNodeList);
                // An empty list returns without a redraw.
                if (timeNodeList.size() == 0) {
                    return;
                }
                for (String timeNode : timeNodeList) {
                    // Only entries of exactly 12 characters with ':' at index 10 are used: a
                    // 10-character yyyy-MM-dd date, the colon, and a one-character tag.
                    if (!TextUtils.isEmpty(timeNode) && timeNode.length() == 12 && timeNode.indexOf(":") == 10) {
                        // The split gives the date at index 0 and the tag at index 1.
                        String[] node_array = timeNode.split(":");
                        L.d(DateSelectView.this, "getSpecialTimeNode", "node_array", node_array);
                        Date date = DateUtil.dateParse(node_array[0], "yyyy-MM-dd");
                        if (date != null) {
                            // Only the first day matching the date gets the tag; a day that
                            // matches no entry keeps whatever tag it already had.
                            for (DateSelectView.DateItem item : dateItems) {
                                L.d(DateSelectView.this, "getSpecialTimeNode", "sameDay = " + DateUtil.isSameDay(item.timeMillis, date.getTime()));
                                if (DateUtil.isSameDay(item.timeMillis, date.getTime())) {
                                    item.specialTag = node_array[1];
                                    break;
                                }
                            }
                        }
                    }
                }

                // One redraw after all tags are set.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Holds a snapshot of the Calendar taken at construction time; later changes to that Calendar
     * do not affect it.
     */
    final class DateItem {
        int weekDay;
        int dayOfMonth;
        long timeMillis;
        String specialTag;


        DateItem(Calendar calendar) {
            this.timeMillis = calendar.getTimeInMillis();
            this.weekDay = calendar.get(Calendar.DAY_OF_WEEK);
            this.dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        }
    }

    final class DateAdapter extends SimpleRecyclerViewAdapter {
        DateAdapter(Context context, List<DateItem> dateItems) {
            super(context, dateItems);
        }

        @Override
        protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater layoutInflater, @NonNull ViewGroup parent) {
            return new DateViewHolder(layoutInflater.inflate(R.layout.patientinfo_rvitem_overview_date, parent, false));
        }

        @Override
        protected void onBindViewHolderData(@NonNull RecyclerView.ViewHolder holder, Object item, final int position) {
            final DateViewHolder dateViewHolder = (DateViewHolder) holder;
            DateItem dateItem = (DateItem) list.get(position);
            dateViewHolder.weekText.setText(DateSelectView.WEEK_NAMES[dateItem.weekDay]);
            // Single-digit days get a leading zero, e.g. 5 shows as "05".
            dateViewHolder.dayText.setText(dateItem.dayOfMonth < 10 ? ("0" + dateItem.dayOfMonth) : String.valueOf(dateItem.dayOfMonth));
            dateViewHolder.specialTagText.setText(dateItem.specialTag);

            // Only the item at selectedIndex is highlighted; this relies on the full redraw that
            // follows each tap.
            dateViewHolder.contentLayout.setSelected(position == selectedIndex);
            dateViewHolder.contentLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time rather than using the bound
                    // position, so it stays correct after the list changes.
                    if (selectedIndex == dateViewHolder.getAdapterPosition())
                        return;
                    selectedIndex = dateViewHolder.getAdapterPosition();
                    // A full redraw clears the highlight on the previously selected item.
                    notifyDataSetChanged();
                    notifyDateSelected();
                }
            });
        }

        final class DateViewHolder extends RecyclerView.ViewHolder {
            private LinearLayoutCompat contentLayout;
            private TextView weekText;
            private TextView dayText;
            private TextView specialTagText;

            DateViewHolder(@NonNull View itemView) {
                super(itemView);
                contentLayout = itemView.findViewById(R.id.ll_content);
                weekText = itemView.findViewById(R.id.tv_week);
                dayText = itemView.findViewById(R.id.tv_day);
                specialTagText = itemView.findViewById(R.id.tv_special_tag);
            }
        }
    }

    /**
     * day is one-based: the first entry in the strip is day 1.
     */
    interface DateSelectListener {
        void onDateSelected(Calendar calendar, int day);
    }
}
