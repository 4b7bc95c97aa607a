/*
 * Searches one patient's health indicators on demand and opens the detail of a tapped result. The
 * patient's mpiId comes from the intent and is used by both the search request and the detail
 * screen. Nothing loads until the search button is pressed; each search replaces the shared
 * indicators list that backs the adapter.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.http.response.PatientIndicatorResponse;
import com.syteza.ngaridoctor.patient.data.PatientIndicatorAdapter;
import com.syteza.ngaridoctor.patient.http.PatientHttpApi;
import com.syteza.ngaridoctor.patientnew.PatientInfoNewActivity;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import java.util.ArrayList;

/**
 * Searches one patient's health indicators by name; a result opens the indicator's detail.
 */
public class SearchHealthIndicatorActivity extends SysFragmentActivity {
    /**
     * Read once in onCreate from the "mpiId" extra; null if the caller left it out.
     */
    private String mpiId;
    private ArrayList<PatientIndicatorResponse> indicators = new ArrayList<>();
    private PatientIndicatorAdapter adapter;

    public static void start(Context context, String mpiId) {
        Intent intent = new Intent(context, SearchHealthIndicatorActivity.class);
        intent.putExtra("mpiId", mpiId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PatientResources.LayoutRes.ngr_patient_activity_search_list);
        mpiId = getIntent().getStringExtra("mpiId");
        setClickableItems(PatientResources.IdRes2.llback, PatientResources.IdRes2.tv_search);
        ListView list = (ListView) findViewById(PatientResources.IdRes2.listview);
        adapter = new PatientIndicatorAdapter(this, indicators);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the indicator field of the tapped row along with the same mpiId used for
                // the search.
                IndicatorsDetailActivity.start(mpiId, indicators.get(position).indicator, SearchHealthIndicatorActivity.this);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == PatientResources.IdRes2.llback) {
            finish();
        } else if (id == PatientResources.IdRes2.tv_search) {
            // Trimmed, so a blank box searches with an empty keyword.
            String keyword = ((EditText) findViewById(PatientResources.IdRes2.et_search)).getText().toString().trim();
            // Also sends PatientInfoNewActivity.currentTeamId as read at click time, so results
            // depend on the team last set there.
            HttpClient.getInstance().create(PatientHttpApi.class)
                    .findNewPatientIndicatorsWithRedDotDoc(mpiId, keyword, 0, 50, PatientInfoNewActivity.currentTeamId)
                    .compose(RxTransformers.bindLifecycle(this.<ArrayList<PatientIndicatorResponse>>bindUntilEvent(ActivityEvent.DESTROY)))
                    .subscribe(new ResponseObserver<ArrayList<PatientIndicatorResponse>>() {
                        @Override
                        public void onNext(ArrayList<PatientIndicatorResponse> result) {
                            // Each search replaces the previous results instead of adding to them.
                            indicators.clear();
                            indicators.addAll(result);
                            adapter.notifyDataSetChanged();
                        }
                    });
        }
    }
}
