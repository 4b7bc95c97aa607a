/*
 * Lists follow-up templates and opens a plan from one, carrying either a single patient or a
 * multi-patient selection through to the adapter. loadModels picks the owning doctor from a sticky
 * TeamIdForModle on the EventBus, else the session doctor, and refills the shared models list. In
 * event-bus mode the screen registers with the EventBus before loading, so a posted FollowModule
 * closes it; onDestroy undoes that registration.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastUtil;
import com.android.sys.component.request.RequestHelper;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.request.FindModuleListRequest;
import com.syteza.ngaridoctor.patient.data.FollowModelAdapter;
import com.syteza.ngaridoctor.patient.event.SelectPatientsEvent;

import de.greenrobot.event.EventBus;
import eh.entity.mpi.FollowModule;
import eh.entity.mpi.ModelMap;
import eh.entity.mpi.Patient;
import eh.entity.mpi.TeamIdForModle;

import java.util.ArrayList;

/**
 * The follow-up templates to start a plan from, for one patient or a selection of patients. The
 * templates are the team's when a TeamIdForModle of a team (not 0) was posted before, otherwise the doctor's. Opened
 * for another module ("isForAnotherModule"), picking a template hands its FollowModule over the
 * EventBus and closes the screen.
 */
@Route(path = "/patient/followtemplate")
public class RandomModelActivity extends SysFragmentActivity {
    /**
     * Backing list of the adapter; cleared and refilled in place on each load.
     */
    private ArrayList<ModelMap> models = new ArrayList<>();
    private FollowModelAdapter adapter;

    /**
     * Single-patient entry; the adapter then gets a patient and a null selection.
     */
    public static void start(Context context, Patient patient) {
        Intent intent = new Intent(context, RandomModelActivity.class);
        intent.putExtra("patient", patient);
        context.startActivity(intent);
    }

    /**
     * Selection entry; the adapter then gets a null patient and this event.
     */
    public static void start(Context context, SelectPatientsEvent event) {
        Intent intent = new Intent(context, RandomModelActivity.class);
        intent.putExtra("selectEvent", event);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PatientResources.LayoutRes.ngr_patient_activity_simple_list);
        ((TextView) findViewById(PatientResources.IdRes2.lblcenter)).setText(PatientResources.StringRes2.ngr_patient_follow_template);
        setClickableItems(PatientResources.IdRes2.llback);
        adapter = new FollowModelAdapter(this, models);
        adapter.setPatient((Patient) getIntent().getSerializableExtra("patient"));
        adapter.setSelectEvent((SelectPatientsEvent) getIntent().getSerializableExtra("selectEvent"));
        // Only set by callers that put "isForAnotherModule" in the intent; both start methods here
        // leave it false.
        boolean eventBusMode = getIntent().getBooleanExtra("isForAnotherModule", false);
        adapter.setEventBusMode(eventBusMode);
        if (eventBusMode) {
            // Registration is what lets onEventMainThread receive a FollowModule and close this
            // screen; it is done only in this mode, which is why onDestroy checks before
            // unregistering.
            EventBus.getDefault().register(this);
        }
        ((ListView) findViewById(PatientResources.IdRes2.listview)).setAdapter(adapter);
        loadModels();
    }

    private void loadModels() {
        // Read without removing it, so the sticky team stays available for later screens too.
        TeamIdForModle team = EventBus.getDefault().getStickyEvent(TeamIdForModle.class);
        FindModuleListRequest request = new FindModuleListRequest();
        // For example, a sticky team with doctorId 0 or no sticky event at all falls back to the
        // session doctor; a nonzero team doctorId is used as is.
        request.doctorId = team != null && team.doctorId != 0 ? team.doctorId : AppSession.doctor.doctorId;
        request.start = 0;
        // Asks for at most 100 templates from the start, with no further paging.
        request.limit = 100;
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback<ArrayList<ModelMap>>() {
            @Override
            public void onSuccess(ArrayList<ModelMap> result) {
                // A null result is treated as no templates, leaving the empty text shown.
                models.clear();
                if (result != null) {
                    models.addAll(result);
                }
                adapter.notifyDataSetChanged();
                TextView empty = (TextView) findViewById(PatientResources.IdRes2.tv_empty);
                empty.setText(PatientResources.StringRes2.ngr_patient_no_follow_template);
                empty.setVisibility(models.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int code, String msg) {
                ToastUtil.show(msg, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * A template was handed to the other module: this screen is done.
     */
    public void onEventMainThread(FollowModule module) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the conditional register in onCreate, so screens opened outside event-bus mode
        // skip the unregister.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == PatientResources.IdRes2.llback) {
            finish();
        }
    }
}
