/*
 * Lists the treatment plans for one patient indicator, reloading them on every resume so that
 * plans added or deleted on the pages it opens appear on return. The request's patient, team and
 * indicator type come from static fields of IndicatorsDetailActivity and PatientInfoNewActivity,
 * which must be set before this page opens. A tap on a row opens the detail page for that plan,
 * and the right title button opens the add page.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.LoadingDialog;
import com.android.sys.utils.CollectionUtils;
import com.syteza.ngaridoctor.patient.data.TreatmentPlanAdapter;
import com.syteza.ngaridoctor.patient.http.PatientHttpApi;
import com.syteza.ngaridoctor.patientnew.PatientInfoNewActivity;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import eh.entity.mpi.Plantreatment;

import java.util.ArrayList;

@Route(path = "/patient/webViewFormEmpty")
public class TreatmentProjectActivity extends SysFragmentActivity {
    private ListView listView;
    private TreatmentPlanAdapter adapter;

    public static void start(Context context) {
        Intent starter = new Intent(context, TreatmentProjectActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PatientResources.LayoutRes.ngr_patient_activity_treatmentproject);

        listView = (ListView) findViewById(PatientResources.IdRes2.listview);
        TextView tvRight = (TextView) findViewById(PatientResources.IdRes2.lblright);

        findViewById(PatientResources.IdRes2.llback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the add page with a new-plan title; the list picks up the result in
                // onResume.
                AddTreatmentProjectActivity.start(TreatmentProjectActivity.this, "新建治疗方案");
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here, not only in onCreate, shows changes made on the add and detail pages.
        loadProjects();
    }

    private void loadProjects() {
        // The subscription is bound to DESTROY, so no callback runs after the activity is gone.
        HttpClient.getInstance().create(PatientHttpApi.class).findPatientIndicatorPlanList(IndicatorsDetailActivity.mpid, PatientInfoNewActivity.currentTeamId, IndicatorsDetailActivity.currentIndicator.indicatorType).compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver() {
            @Override
            public void onNext(Object body) {
                // The response body is cast directly to a list of Plantreatment.
                showProjects((ArrayList<Plantreatment>) body);
            }

            @Override
            public void onError(Throwable e) {
                // Closes the loading dialog, then leaves the rest of the error handling to
                // ResponseObserver.
                LoadingDialog.dismiss();
                super.onError(e);
            }

            @Override
            public void onComplete() {

            }
        });
    }


    private void showProjects(final ArrayList<Plantreatment> projects) {
        LoadingDialog.dismiss();
        // A non-empty list shows the list and hides the empty view; otherwise the list is hidden
        // and the empty view shown.
        if (CollectionUtils.isNotEmpty(projects)) {
            listView.setVisibility(View.VISIBLE);
            findViewById(PatientResources.IdRes2.ll_empty).setVisibility(View.GONE);
            // A new adapter is built on each load. The click listener captures this load's list,
            // so position i indexes the same data the adapter displays.
            adapter = new TreatmentPlanAdapter(this, projects, false);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    TreatmentProjectDetailActivity.start(TreatmentProjectActivity.this, projects.get(i));
                }
            });
        } else {
            listView.setVisibility(View.GONE);
            findViewById(PatientResources.IdRes2.ll_empty).setVisibility(View.VISIBLE);
        }
    }

}
