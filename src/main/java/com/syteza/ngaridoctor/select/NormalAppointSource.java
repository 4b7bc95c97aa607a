/*
 * Shows the bookable appointment sources for one doctor on one work date and session, and reports
 * the one the user picks. The chosen date entry and admission doctor are read from the host
 * activity's intent when the fragment attaches. They then drive the screen title, the single query
 * request and the empty-list hint. A click on a source row builds an AppointSourceEvent and hands
 * it to whatever AppointSourceListener is registered on AppEventBus.
 */
package com.syteza.ngaridoctor.select;

import com.syteza.ngaridoctor.nnzhys.R;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.TextView;

import com.android.sys.component.SysListFragment;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.utils.DateUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.event.AppointSourceEvent;
import com.syteza.ngaridoctor.http.model.AppointSourceDate;
import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.http.request.QueryDoctorSource;
import com.syteza.ngaridoctor.http.response.QueryDoctorSourceResponse;
import com.syteza.ngaridoctor.eventbus.AppEventBus;
import com.syteza.ngaridoctor.events.listener.AppointSourceListener;

import eh.entity.base.Doctor;
import eh.entity.bus.AppointSource;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NormalAppointSource extends SysListFragment<AppointSource> {

    Doctor currentDoctor;
    /**
     * Doctor passed in the intent under "doctor"; it is copied into every selection event so the
     * listener knows whom the appointment is for.
     */
    Doctor admissionDoctor;
    /**
     * Date and session entry chosen on the previous screen; getTitle, createRequest and
     * bindHintView all dereference it, so it must be set before any of them runs.
     */
    AppointSourceDate appointSourceData;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Read in onAttach so the fields are filled before onActivityCreated starts the first
        // load.
        appointSourceData = (AppointSourceDate) getActivity().getIntent().getSerializableExtra("KEY_DATA_SERIALIZABLE");
        admissionDoctor = (Doctor) getActivity().getIntent().getSerializableExtra("doctor");
        currentDoctor = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TextView hintText = (TextView) findViewById(R.id.tv_hint);
        hintText.setTextColor(ActivityCompat.getColor(getActivity(), R.color.ngr_textColorSecondary));
        hintText.setText("请选择就诊时间");
        // Starts the first request; with paging turned off this is the only load apart from swipe
        // refreshes.
        loadNextPage();
    }

    @Override
    protected boolean isPageable() {
        // The whole list for one date and session comes back in one response, so createRequest
        // ignores its page index.
        return false;//不需要分页
    }

    @Override
    protected boolean isSwipeEnabled() {
        return true;
    }

    @Override
    public String getTitle() {
        // The work date string is parsed and formatted as month and day without zero padding,
        // followed by the weekday and the session text, separated by two spaces.
        Date date = DateUtils.parse(appointSourceData.getWorkDate());
        return DateUtils.format(date, "M月d日") + "  " + DateUtils.getWeekDay(date) + "  " + appointSourceData.getWorkTypeText();
    }

    @Override
    public RefreshHandler createRefreshHandler() {
        return new RefreshHandler(getActivity(), R.layout.ngr_select_activity_select_appointbydate, R.id.recyclerview);
    }

    @Override
    protected BaseRequest createRequest(int pageIndex) {
        // Every field is copied from the chosen date entry, so a refresh always repeats the same
        // query.
        QueryDoctorSource request = new QueryDoctorSource();

        // The numeric doctor ID is turned into a string by concatenating it with an empty string.
        request.doctorId = appointSourceData.getDoctorID() + "";
        request.oragnID = appointSourceData.getOragnID();
        request.price = appointSourceData.getPrice();
        request.professionCode = appointSourceData.getProfessionCode();
        request.workDate = appointSourceData.getWorkDate();
        request.workType = appointSourceData.getWorkType();
        return request;
    }

    @Override
    public List<AppointSource> parseList2(Object body) {
        // The response is returned directly as the list, so QueryDoctorSourceResponse must itself
        // be a List of AppointSource.
        QueryDoctorSourceResponse response = (QueryDoctorSourceResponse) body;

        return response;
    }

    @Override
    public BaseRecyclerViewAdapter<AppointSource> createAdapter(List<AppointSource> list) {
        // Layouts are listed in the order header item first, then source row.
        ArrayList<Integer> templates = new ArrayList<>();
        templates.add(R.layout.ngr_select_item_header_cloud_appoint_source);
        templates.add(R.layout.ngr_select_item_doctorresource_date);
        AppointSourceAdapter adapter = new AppointSourceAdapter(list, templates);
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<AppointSource>() {
            @Override
            public void onItemClick(View itemView, int position, AppointSource object) {
                handleItemClick(itemView, position, object);
            }
            /**
             * 执行点击事件
             */
            public void handleItemClick(View itemView, int position, AppointSource admissionNumSource) {
                // Only rows of view type 1 react to a click; clicks on type 0 rows fall through
                // and do nothing.
                if (getAdapter().getItemViewType(position) == 1) {
                    AppointSourceEvent event = new AppointSourceEvent();
                    // Business type comes from the intent and defaults to 1 when the extra is
                    // absent.
                    event.bussType = getActivity().getIntent().getIntExtra("KEY_DATA_INTEGER", 1);
                    event.admissionNumSource = admissionNumSource;
                    event.admissionDoctor = admissionDoctor;
                    // Marks the pick as an ordinary source rather than a cloud clinic one.
                    event.isCloud = false;
                    AppointSourceListener appointSourceListener = AppEventBus.getInstance().get(AppointSourceListener.class);
                    // If no listener is registered on AppEventBus, the click is silently dropped.
                    if (appointSourceListener != null) {
                        appointSourceListener.onAppointSourceSelected(event);
                    }
                }
            }
        });
        return adapter;
    }

    @Override
    public void bindHintView(HintViewFramelayout hintView) {
        // A cloud clinic entry (value 1) gets the no-matching-source hint; any other value gets
        // the plain no-source hint.
        String noMatchSource = appointSourceData.getCloudClinic() == 1 ?
                this.getString(R.string.ngr_select_appoint_no_match_source_hint) : this.getString(R.string.ngr_select_appoint_no_source_hint);
        hintView.showHint(R.drawable.ngr_select_img_source_empty, noMatchSource, null, null);
    }


}
