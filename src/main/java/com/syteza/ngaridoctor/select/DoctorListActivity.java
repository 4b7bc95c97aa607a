/*
 * Shows the doctors found by a search request taken from a sticky SearchDoctorEvent on the default
 * EventBus. onCreate builds the list and its adapter, then runs that request and appends the
 * results to the doctors list the adapter shares. A tap on the photo opens the doctor's page; any
 * other tap stamps the doctor with bussType, read from the intent by resloveIntent, and hands it
 * to the registered DoctorSelectListener.
 */
package com.syteza.ngaridoctor.select;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.request.RequestHelper;
import com.syteza.ngaridoctor.consultation.data.DoctorAdapter;
import com.syteza.ngaridoctor.event.SearchDoctorEvent;
import com.syteza.ngaridoctor.eventbus.AppEventBus;
import com.syteza.ngaridoctor.events.listener.DoctorSelectListener;
import com.syteza.ngaridoctor.http.response.SearchDoctorResponse;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

import eh.entity.base.Doctor;

/**
 * The doctors found by the search posted (sticky) as SearchDoctorEvent; a pick goes to
 * DoctorSelectListener with the business type set, the photo opens the doctor's page.
 */
@Route(path = "/select/doctorlist")
public class DoctorListActivity extends SysFragmentActivity {

    private int bussType;
    /**
     * The adapter holds this same list, so appending to it and calling notifyDataSetChanged is how
     * results reach the screen.
     */
    private final ArrayList<Doctor> doctors = new ArrayList<>();

    /**
     * Only the business type travels in the intent; the search itself must already be posted as a
     * sticky SearchDoctorEvent.
     */
    public static void startSearch(Context context, int bussType) {
        context.startActivity(new Intent(context, DoctorListActivity.class).putExtra("KEY_DATA_INTEGER", bussType));
    }

    @Override
    public void resloveIntent(Intent intent) {
        // Without the extra, bussType falls back to 4.
        bussType = intent.getIntExtra("KEY_DATA_INTEGER", 4);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_select_activity_doctorlist);
        mHintView.getActionBar().setTitle(getString(R.string.ngr_select_doctorlist_transfer));
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        final DoctorAdapter adapter = new DoctorAdapter(doctors, true);
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Doctor>() {
            @Override
            public void onItemClick(View view, int position, Doctor doctor) {
                // The adapter reports which view was tapped, so the photo and the rest of the row
                // lead to different actions.
                if (view.getId() == R.id.iv_photo) {
                    DoctorUiHelper.startDoctorInfoDefault(getActivity(), doctor.doctorId);
                } else {
                    doctor.bussType = bussType;
                    AppEventBus.getInstance().get(DoctorSelectListener.class).onDoctorSelected(doctor);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // Reading the sticky event does not remove it; with none posted, the list stays empty and
        // neither the loading nor the empty hint appears.
        SearchDoctorEvent event = EventBus.getDefault().getStickyEvent(SearchDoctorEvent.class);
        if (event == null) {
            return;
        }
        mHintView.showLoading();
        RequestHelper.request(event.request, new RequestHelper.ObjectSuccessCallback<SearchDoctorResponse>() {
            @Override
            public void onSuccess(SearchDoctorResponse response) {
                mHintView.hide();
                // Results are appended to whatever the list holds, and the empty hint shows only
                // when the list is still empty afterwards.
                doctors.addAll(response);
                adapter.notifyDataSetChanged();
                if (doctors.isEmpty()) {
                    mHintView.showEmpty(R.drawable.ngr_select_nodoctor, getString(R.string.ngr_select_apppint_hint_nodoctor), null);
                }
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int code, String msg) {
                mHintView.hide();
                RequestHelper.handleFailure(DoctorListActivity.this, code, msg);
            }
        });
    }
}
