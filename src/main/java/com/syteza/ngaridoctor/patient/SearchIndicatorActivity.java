/*
 * Looks up health indicators by name and hands the tapped one to whoever listens on the EventBus.
 * onCreate wires the list and runs an empty-keyword search so the list is filled before any
 * typing. The search button reruns search with the trimmed text, and each response replaces the
 * shared indicators list.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.patient.data.IndicatorAdapter;
import com.syteza.ngaridoctor.patient.http.PatientHttpApi;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import de.greenrobot.event.EventBus;
import eh.entity.mpi.PatientIndicator;

import java.util.ArrayList;

/**
 * Finds a health indicator by name to record a value of; the picked indicator goes to the
 * recording screen over the EventBus.
 */
@Route(path = "/patient/searchindicater")
public class SearchIndicatorActivity extends SysFragmentActivity {
    private ArrayList<PatientIndicator> indicators = new ArrayList<>();
    private IndicatorAdapter adapter;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, SearchIndicatorActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PatientResources.LayoutRes.ngr_patient_activity_search_list);
        setClickableItems(PatientResources.IdRes2.llback, PatientResources.IdRes2.tv_search);
        ListView list = (ListView) findViewById(PatientResources.IdRes2.listview);
        adapter = new IndicatorAdapter(this, indicators);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Posted as a PatientIndicator object, so only subscribers for that type receive
                // it; the screen then closes.
                EventBus.getDefault().post(indicators.get(position));
                finish();
            }
        });
        // An empty keyword fills the list on open, before the user types anything.
        search("");
    }

    /**
     * Each call replaces the whole list with the new response; results of calls made before the
     * latest one can still arrive and overwrite it.
     */
    private void search(String keyword) {
        HttpClient.getInstance().create(PatientHttpApi.class).findIndicatorNameList(keyword)
                .compose(RxTransformers.bindLifecycle(this.<ArrayList<PatientIndicator>>bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<ArrayList<PatientIndicator>>() {
                    @Override
                    public void onNext(ArrayList<PatientIndicator> result) {
                        indicators.clear();
                        indicators.addAll(result);
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == PatientResources.IdRes2.llback) {
            finish();
        } else if (id == PatientResources.IdRes2.tv_search) {
            // Trimmed text is searched, so leading or trailing spaces do not change the results.
            search(((EditText) findViewById(PatientResources.IdRes2.et_search)).getText().toString().trim());
        }
    }
}
