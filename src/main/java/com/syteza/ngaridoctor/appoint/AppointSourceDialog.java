/*
 * Shows a bottom-anchored dialog that lists the appointment time slots of one work date and
 * reports the slot the user taps. The constructor inflates the layout, sets the title from the
 * date, and wires the list, the cancel button and the root view. show() then displays the dialog
 * and styles its window. A tapped slot is wrapped with the doctor in an AppointSourceEvent and
 * passed to the AppointSourceListener held by AppEventBus, if there is one, and then the dialog
 * closes.
 */
package com.syteza.ngaridoctor.appoint;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseListAdapter;
import com.android.sys.utils.DateUtils;
import com.syteza.ngaridoctor.appointment.R;
import com.syteza.ngaridoctor.event.AppointSourceEvent;
import com.syteza.ngaridoctor.eventbus.AppEventBus;
import com.syteza.ngaridoctor.events.listener.AppointSourceListener;
import com.syteza.ngaridoctor.http.model.AppointSourceDate;

import eh.entity.base.Doctor;
import eh.entity.bus.AppointSource;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppointSourceDialog {

    public AppointSourceDialog(Activity activity, List<AppointSource> sources, AppointSourceDate date, Doctor doctor) {
        this.sources = sources;
        this.date = date;
        this.doctor = doctor;
        dialog = new AlertDialog.Builder(activity).create();
        dialogView = LayoutInflater.from(activity).inflate(R.layout.ngr_appoint_popwin_select_source,null);
        dialog.setView(dialogView);
        dialog.setCanceledOnTouchOutside(true);
        sourceListView = (ListView) dialogView.findViewById(R.id.lv_source);
        cancelView = (TextView) dialogView.findViewById(R.id.tv_cancel);
        titleView = (TextView) dialogView.findViewById(R.id.tv_title);
        titleView.setText(buildTitle());
        sourceAdapter = new SourceAdapter();
        sourceListView.setAdapter(sourceAdapter);
        sourceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppointSourceEvent event = new AppointSourceEvent();
                event.bussType = 1;
                // The clicked position indexes the same sources list the adapter renders, so the
                // two must hold the same items in the same order.
                event.admissionNumSource = AppointSourceDialog.this.sources.get(position);
                event.admissionDoctor = AppointSourceDialog.this.doctor;
                event.isCloud = false;
                AppointSourceListener listener = AppEventBus.getInstance().get(AppointSourceListener.class);
                // When no listener is registered the selection is dropped, but the dialog still
                // closes below.
                if (listener != null) {
                    listener.onAppointSourceSelected(event);
                }
                dialog.dismiss();
            }
        });
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sourceListView.getLayoutParams();
        // With eight or more slots the list height is fixed to the space_720 dimension; shorter
        // lists keep the height set in the layout.
        if (sources.size() >= 8) {
            params.height = activity.getResources().getDimensionPixelOffset(R.dimen.space_720);
        }

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Taps that land on the root view outside the list and the cancel button also close the
        // dialog.
        dialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The title joins the work date formatted as month-day, the weekday text and the work-type
     * text, separated by two spaces inside parentheses after the prompt.
     */
    private String buildTitle() {
        Date workDate = com.android.sys.utils.DateUtils.parse(date.getWorkDate());
        String time = com.android.sys.utils.DateUtils.format(workDate, "MM-dd");
        com.android.sys.utils.DateUtils.isTomorrow(workDate);
        String week = date.getWeek();
        String workType = date.getWorkTypeText();
        String fixedTitle = "";

        fixedTitle += "请选择就诊时间 ( " + time + "  " + week + "  " + workType + " )";
        return fixedTitle;
    }

    TextView cancelView;
    TextView titleView;
    AlertDialog dialog;
    ListView sourceListView;
    SourceAdapter sourceAdapter;
    View dialogView;
    AppointSourceDate date;
    /**
     * Public, and read by position by both the adapter and the item click handler.
     */
    public List<AppointSource> sources;
    Doctor doctor;

    /**
     * Turns the dialog into a full-width sheet at the bottom of the screen with no decor padding
     * and a transparent background, so only the inflated layout is visible.
     */
    public void setupWindow() {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setBackgroundDrawableResource(R.color.transparent);
        window.setAttributes(params);
    }

    public void show() {
        dialog.show();
        // The window styling is applied after dialog.show(), on the window that is being shown,
        // each time the dialog opens.
        setupWindow();
    }

    class SourceAdapter extends BaseListAdapter<AppointSource> {

        public SourceAdapter() {
            super(sources, R.layout.ngr_appoint_item_resource_date);
        }

        @Override
        public ArrayList<Integer> bindView(int position, View convertView, ViewGroup parent, int type) {
            AppointSource source = sources.get(position);
            TextView dateView = (TextView) convertView.findViewById(R.id.tv_date);
            TextView numView = (TextView) convertView.findViewById(R.id.tv_num);

            StringBuilder sb = new StringBuilder();
            // Start and end times are split on a single space into a date part and a time part,
            // and the first five characters of the time part are used only when exactly two parts
            // come back, so "d 08:30:00" and "d 09:00:00" render as "08:30~09:00"; a time part
            // shorter than five characters makes substring throw.
            String[] startTimes = source.getStartTime().split(" ");
            if (startTimes != null && startTimes.length == 2) {
                sb.append(startTimes[1].substring(0, 5));
                sb.append("~");
            }
            String[] endTimes = source.getEndTime().split(" ");
            if (endTimes != null && endTimes.length == 2) {
                sb.append(endTimes[1].substring(0, 5));
            }
            dateView.setText(sb.toString());
            numView.setText(source.getOrderNum() + "号");
            // The order number is hidden when it is zero or negative, or when the source's organ
            // id is 1000352; otherwise it shows as the number followed by "号".
            if (source.getOrderNum() <= 0 || source.getOrganId() == 1000352) {
                numView.setVisibility(View.GONE);
            } else {
                numView.setVisibility(View.VISIBLE);
            }
            return null;
        }
    }


}
