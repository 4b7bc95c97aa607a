/*
 * Lists the time slots of one schedule date and reports the doctor's pick. The intent gives the
 * date row, the doctor and the business type. The title comes from the work date and work type
 * text. loadSources copies the date row's fields into a QueryDoctorSource request and fills the
 * slot list from the reply. Tapping a slot whose source count is above zero builds an
 * AppointSourceEvent and passes it to the AppointSourceListener on AppEventBus, and full slots
 * ignore taps.
 */
package com.syteza.ngaridoctor.remoteclinic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.utils.DateUtils;
import com.syteza.ngaridoctor.event.AppointSourceEvent;
import com.syteza.ngaridoctor.eventbus.AppEventBus;
import com.syteza.ngaridoctor.events.listener.AppointSourceListener;
import com.syteza.ngaridoctor.http.model.AppointSourceDate;
import com.syteza.ngaridoctor.http.request.QueryDoctorSource;
import com.syteza.ngaridoctor.http.response.QueryDoctorSourceResponse;

import eh.entity.base.Doctor;
import eh.entity.bus.AppointSource;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The remote clinic sources of a doctor on one date (KEY_DATA_SERIALIZABLE); a free source is
 * reported to AppointSourceListener as a cloud source whose receiving doctor is chosen on signing.
 */
@Route(path = "/remoteclinic/sourcelist")
public class SelectAppointSourceByDateActivity extends SysFragmentActivity {

    private AppointSourceDate sourceDate;
    private Doctor doctor;
    /**
     * Defaults to 4 when the extra is missing, and is copied unchanged into the event.
     */
    private int bussType;
    private final ArrayList<AppointSource> sources = new ArrayList<>();
    private BaseRecyclerViewAdapter<AppointSource> adapter;

    @Override
    public void resloveIntent(Intent intent) {
        sourceDate = (AppointSourceDate) intent.getSerializableExtra("KEY_DATA_SERIALIZABLE");
        doctor = (Doctor) intent.getSerializableExtra("doctor");
        bussType = intent.getIntExtra("KEY_DATA_INTEGER", 4);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_remoteclinic_activity_select_appointsource);
        // The work date is parsed and reformatted as month and day, then followed by the work type
        // text.
        mHintView.getActionBar().setTitle(DateUtils.format(DateUtils.parse(sourceDate.getWorkDate()), "MM月dd日")
                + "  " + sourceDate.getWorkTypeText());
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BaseRecyclerViewAdapter<AppointSource>(sources, R.layout.ngr_remoteclinic_item_source_time) {
            @Override
            public ArrayList<Integer> bindDataToView(VH holder, int position, AppointSource source) {
                holder.setText(R.id.tv_date, DateUtils.formatPeriod(source.getStartTime(), source.getEndTime()));
                // Shows the free count, or the full label once the count reaches 0 or below.
                holder.setText(R.id.tv_number, source.getSourceNum() > 0 ? String.valueOf(source.getSourceNum())
                        : getString(R.string.ngr_remoteclinic_source_full));
                return null;
            }
        };
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<AppointSource>() {
            @Override
            public void onItemClick(View view, int position, AppointSource source) {
                // Same rule as the label: only counts above 0 can be picked.
                if (source.getSourceNum() > 0) {
                    AppointSourceEvent event = new AppointSourceEvent();
                    event.bussType = bussType;
                    // The doctor whose schedule this is becomes the admission doctor, and the
                    // tapped slot becomes its source.
                    event.admissionDoctor = doctor;
                    event.admissionNumSource = source;
                    // Set to a blank object rather than null.
                    event.inDoctorSource = new AppointSource();
                    event.isAllAppointSource = true;
                    event.isCloud = true;
                    // The pick goes out only through the listener, and this screen stays open.
                    AppEventBus.getInstance().get(AppointSourceListener.class).onAppointSourceSelected(event);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        loadSources();
    }

    private void loadSources() {
        QueryDoctorSource request = new QueryDoctorSource();
        // The id is sent as a string, so it is concatenated with an empty string.
        request.doctorId = sourceDate.getDoctorID() + "";
        // Every query field is copied from the date row that the previous screen passed in.
        request.oragnID = sourceDate.getOragnID();
        request.price = sourceDate.getPrice();
        request.professionCode = sourceDate.getProfessionCode();
        request.workDate = sourceDate.getWorkDate();
        request.workType = sourceDate.getWorkType();
        mHintView.showLoading();
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable object) {
                mHintView.hide();
                // Cleared first so that a reply replaces the slots rather than adding to them.
                sources.clear();
                sources.addAll((QueryDoctorSourceResponse) object);
                // Unlike the schedule screen, an empty reply leaves an empty list with no hint.
                adapter.notifyDataSetChanged();
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int code, String message) {
                // On failure the server message appears in the empty view.
                mHintView.showEmpty(R.drawable.ngr_remoteclinic_nodetail2, message, null);
            }
        });
    }
}
