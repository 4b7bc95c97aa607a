/*
 * Builds a flat list of one doctor's remote clinic schedule using two row layouts. loadSources
 * fetches groups for that doctor and the current organ. Each group adds a name row built from its
 * organ and profession names, then its date rows, all as AppointSourceDate so one adapter serves
 * both kinds. A tap on a date row that has a doctor id and free sources opens the per-date source
 * list, passing the date, the doctor and the business type.
 */
package com.syteza.ngaridoctor.remoteclinic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.syteza.ngaridoctor.http.model.AppointSourceDate;
import com.syteza.ngaridoctor.http.model.GroupAppointResource;
import com.syteza.ngaridoctor.http.response.AppointGroupResourcelist;
import com.syteza.ngaridoctor.remoteclinic.data.SelectAppointSourceAdapter;
import com.syteza.ngaridoctor.remoteclinic.http.CloudClinicApi;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import eh.entity.base.Doctor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The remote clinic schedule of a doctor (KEY_DATA_SERIALIZABLE): per organ and profession a name
 * row, then one row per date; a date opens its sources (/remoteclinic/sourcelist).
 */
@Route(path = "/remoteclinic/appointsource")
public class SelectAppointSourceActivity extends SysFragmentActivity {

    /**
     * Comes from KEY_DATA_SERIALIZABLE. Its doctorId drives the request, and the doctor is
     * forwarded to the source list.
     */
    private Doctor doctor;
    /**
     * Defaults to 4 when the extra is missing, and is forwarded unchanged to the source list.
     */
    private int bussType;
    /**
     * Name rows and date rows share this list in display order.
     */
    private final ArrayList<AppointSourceDate> rows = new ArrayList<>();
    private SelectAppointSourceAdapter adapter;

    @Override
    public void resloveIntent(Intent intent) {
        doctor = (Doctor) intent.getSerializableExtra("KEY_DATA_SERIALIZABLE");
        bussType = intent.getIntExtra("KEY_DATA_INTEGER", 4);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_remoteclinic_activity_select_appointsource);
        mHintView.getActionBar().setTitle(getString(R.string.ngr_remoteclinic_select_source));
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ArrayList<Integer> layouts = new ArrayList<>();
        layouts.add(R.layout.ngr_remoteclinic_item_source_name);
        layouts.add(R.layout.ngr_remoteclinic_item_source_date);
        adapter = new SelectAppointSourceAdapter(rows, layouts);
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<AppointSourceDate>() {
            @Override
            public void onItemClick(View view, int position, AppointSourceDate date) {
                // Name rows, built without a doctor id, and dates with no free source open
                // nothing. For example, a date row with doctor id 12 and 3 sources opens the list,
                // while the same row with 0 sources does nothing.
                if (date.getDoctorID() > 0 && date.getSourceNum() > 0) {
                    ARouter.getInstance().build("/remoteclinic/sourcelist").withSerializable("KEY_DATA_SERIALIZABLE", date)
                            .withSerializable("doctor", doctor).withInt("KEY_DATA_INTEGER", bussType).navigation(getActivity());
                }
            }
        });
        recyclerView.setAdapter(adapter);
        loadSources();
    }

    private void loadSources() {
        mHintView.showLoading();
        // bindUntilEvent ends the stream on DESTROY, so a late reply does not update a destroyed
        // screen.
        HttpClient.getInstance().create(CloudClinicApi.class)
                .searchDoctorDateSources(doctor.doctorId, AppSession.doctor.organ.intValue(), 0)
                .compose(RxTransformers.<AppointGroupResourcelist>bindLifecycle(this.<AppointGroupResourcelist>bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<AppointGroupResourcelist>() {
                    @Override
                    public void onNext(AppointGroupResourcelist groups) {
                        mHintView.hide();
                        // Cleared first so that each reply replaces the whole schedule.
                        rows.clear();
                        for (GroupAppointResource group : groups) {
                            // A name row carries no doctor id, only the organ and profession.
                            Map<String, Object> name = new HashMap<>();
                            name.put("oragnIDText", group.getOrganName());
                            name.put("professionName", group.getProfessionName());
                            // The map keys must match AppointSourceDate's property names exactly
                            // as spelled for the mapper to set them. The result has only the two
                            // name fields set.
                            rows.add(JsonParse.getInstance().jsonMapper().convertValue(name, AppointSourceDate.class));
                            // Date rows follow their name row, so each group shows as a header
                            // followed by its dates.
                            rows.addAll(group.getDateSource());
                        }
                        adapter.notifyDataSetChanged();
                        // The list is empty only when no group came back, because a group with no
                        // dates still adds its name row.
                        if (rows.isEmpty()) {
                            mHintView.showEmpty(R.drawable.ngr_remoteclinic_nodetail2, getString(R.string.ngr_remoteclinic_no_source), null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors reuse the empty view and show the exception message.
                        mHintView.showEmpty(R.drawable.ngr_remoteclinic_nodetail2, e.getMessage(), null);
                    }
                });
    }
}
