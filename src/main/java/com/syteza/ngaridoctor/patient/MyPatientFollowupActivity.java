/*
 * Lists the doctor's follow-up templates in a RecyclerView, reloaded each time the screen resumes.
 * onCreate sets up the title bar, its right-hand calendar button and the adapter over the shared
 * `models` list. onResume sends a FindModuleListRequest for the signed-in doctor and refills that
 * list in place. The calendar button opens CalendarActivity.
 */
package com.syteza.ngaridoctor.patient;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastUtil;
import com.android.sys.component.request.RequestHelper;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.request.FindModuleListRequest;
import com.syteza.ngaridoctor.patientnew.adapter.MyPatientModleNewAdapter;

import eh.entity.mpi.ModelMap;

import java.util.ArrayList;

/**
 * My follow-up: the doctor's follow-up templates, each one to look at or to start plans from; the
 * bar's right button opens the follow-up calendar.
 */
@Route(path = "/patient/myfollowup")
public class MyPatientFollowupActivity extends SysFragmentActivity {
    /**
     * Owned by this activity and handed to the adapter at creation; the request callback clears
     * and refills it in place, so the adapter keeps seeing the current rows.
     */
    private ArrayList<ModelMap> models = new ArrayList<>();
    /**
     * A field so the asynchronous success callback can notify it.
     */
    private MyPatientModleNewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PatientResources.LayoutRes.ngr_patient_activity_simple_list);
        ((TextView) findViewById(PatientResources.IdRes2.lblcenter)).setText(PatientResources.StringRes2.ngr_patient_my_followup);
        // The shared layout's right title text is turned into the calendar button. It is hidden by
        // default, so it must be made visible here.
        TextView calendar = (TextView) findViewById(PatientResources.IdRes2.lblright);
        calendar.setText(PatientResources.StringRes2.ngr_patient_followup_calendar);
        calendar.setVisibility(View.VISIBLE);
        setClickableItems(PatientResources.IdRes2.llback, PatientResources.IdRes2.lblright);
        // The ListView of the shared layout is hidden; rows go into its RecyclerView instead.
        findViewById(PatientResources.IdRes2.listview).setVisibility(View.GONE);
        RecyclerView list = (RecyclerView) findViewById(PatientResources.IdRes2.recyclerview);
        list.setVisibility(View.VISIBLE);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MyPatientModleNewAdapter(this, models, PatientResources.LayoutRes.ngr_patient_item_model_new);
        list.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FindModuleListRequest request = new FindModuleListRequest();
        request.doctorId = AppSession.doctor.doctorId;
        // Sends start 0 and limit 100 in a single call with no further page requested. The screen
        // shows exactly what this one reply contains.
        request.start = 0;
        request.limit = 100;
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback<ArrayList<ModelMap>>() {
            @Override
            public void onSuccess(ArrayList<ModelMap> result) {
                // Because onResume repeats, clearing first stops each return to the screen from
                // appending a second copy of the rows. A null result leaves the list empty.
                models.clear();
                if (result != null) {
                    models.addAll(result);
                }
                adapter.notifyDataSetChanged();
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int code, String msg) {
                // The list keeps its previous rows when the request fails.
                ToastUtil.show(msg, Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == PatientResources.IdRes2.llback) {
            finish();
        } else if (id == PatientResources.IdRes2.lblright) {
            // Opens the calendar with a plain explicit intent and no extras.
            startActivity(new android.content.Intent(this, CalendarActivity.class));
        }
    }
}
