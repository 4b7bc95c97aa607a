/*
 * Lists a patient's follow-up plans. start packs the patient and a team id into the intent, with
 * the team id left at 0 unless fromTeam is true. onCreate sets up the shared simple-list layout
 * with a RecyclerView whose adapter holds the plans list. Every onResume reloads up to 100 plans
 * for the patient, from the team or else the logged-in doctor. The reload refills that same list
 * in place and shows an empty note when no plans come back.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastUtil;
import com.android.sys.component.request.RequestHelper;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.request.FollowFindPlanListByMpidRequest;
import com.syteza.ngaridoctor.http.response.FollowFindPlanListByMpidResponse;
import com.syteza.ngaridoctor.patient.data.AllFollowUpPlanAdapter;

import eh.entity.mpi.FollowPlan;
import eh.entity.mpi.Patient;

import java.util.ArrayList;

/**
 * All follow-up plans of one patient, newest first; a plan opens its detail. From a team the
 * plans are the team's, otherwise the logged-in doctor's.
 */
public class AllFollowUpPlanActivity extends SysFragmentActivity {
    private Patient patient;
    private int teamId;
    /**
     * The adapter keeps this instance, so the list is cleared and refilled rather than replaced.
     */
    private ArrayList<FollowPlan> plans = new ArrayList<>();
    private AllFollowUpPlanAdapter<FollowPlan> adapter;

    public static void start(Context context, Patient patient) {
        // This call is not from a team, so the logged-in doctor's plans are shown.
        start(context, patient, false, 0);
    }

    /**
     * fromTeam: the plans of the team teamId rather than the doctor's.
     */
    public static void start(Context context, Patient patient, boolean fromTeam, int teamId) {
        Intent intent = new Intent(context, AllFollowUpPlanActivity.class);
        intent.putExtra("patient", patient);
        // teamId is stored only when fromTeam is true: start(ctx, p, false, 42) stores 0 and so
        // shows the doctor's plans.
        intent.putExtra("teamId", fromTeam ? teamId : 0);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PatientResources.LayoutRes.ngr_patient_activity_simple_list);
        patient = (Patient) getIntent().getSerializableExtra("patient");
        teamId = getIntent().getIntExtra("teamId", 0);
        ((TextView) findViewById(PatientResources.IdRes2.lblcenter)).setText(PatientResources.StringRes2.ngr_patient_all_followup_plan);
        setClickableItems(PatientResources.IdRes2.llback);
        findViewById(PatientResources.IdRes2.listview).setVisibility(View.GONE);
        RecyclerView list = (RecyclerView) findViewById(PatientResources.IdRes2.recyclerview);
        list.setVisibility(View.VISIBLE);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AllFollowUpPlanAdapter<>(this, plans, PatientResources.LayoutRes.ngr_patient_item_all_follow_plan, patient, teamId);
        list.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume, not just in onCreate, picks up plans that changed on a screen
        // opened from here.
        loadPlans();
    }

    private void loadPlans() {
        FollowFindPlanListByMpidRequest request = new FollowFindPlanListByMpidRequest();
        request.mpiId = patient.getMpiId();
        // A teamId of 0 means no team; any other value asks for the team's plans in place of the
        // doctor's.
        request.doctorid = teamId != 0 ? teamId : AppSession.doctor.doctorId;
        request.index = 0;
        // Only the first 100 plans are fetched, starting at index 0, with no further paging.
        request.num = 100;
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback<FollowFindPlanListByMpidResponse>() {
            @Override
            public void onSuccess(FollowFindPlanListByMpidResponse result) {
                // Clearing before adding means a reload replaces the rows instead of appending
                // duplicates.
                plans.clear();
                // A null result or a null list leaves the list empty, which shows the empty note.
                if (result != null && result.followPlanList != null) {
                    plans.addAll(result.followPlanList);
                }
                adapter.notifyDataSetChanged();
                TextView empty = (TextView) findViewById(PatientResources.IdRes2.tv_empty);
                empty.setText(PatientResources.StringRes2.ngr_patient_no_followup_plan);
                empty.setVisibility(plans.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int code, String msg) {
                // On failure the old rows stay and the server's message is shown.
                ToastUtil.show(msg, Toast.LENGTH_SHORT);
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
