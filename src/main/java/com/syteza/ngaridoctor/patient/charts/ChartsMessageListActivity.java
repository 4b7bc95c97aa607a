/*
 * Shows the logged-in doctor's ranking messages in a simple list. onCreate sets the title, the
 * back button and an adapter over the messages field, then asks
 * PatientHttpApi.queryRankSessionDetail for the doctor's messages. Each response replaces the rows
 * in place and refreshes the adapter. Tapping a row passes that row's RankingInfo to
 * DoctorHompageActivty.start.
 */
package com.syteza.ngaridoctor.patient.charts;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseListAdapter;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.patient.PatientResources;
import com.syteza.ngaridoctor.patient.http.PatientHttpApi;
import com.syteza.ngaridoctor.patient.http.response.RankMessageResponse;
import com.syteza.ngaridoctor.patient.http.response.RankingInfo;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import java.util.ArrayList;

/**
 * The ranking messages: each announces a doctor's place; a message opens that doctor's homepage.
 */
@Route(path = "/patient/chartsmessagelist")
public class ChartsMessageListActivity extends SysFragmentActivity {
    /**
     * Backing list shared by the adapter, the click listener and the response handler; it is
     * cleared and refilled in place, never replaced, so all three keep seeing the same rows.
     */
    private ArrayList<RankingInfo> messages = new ArrayList<>();
    private BaseListAdapter<RankingInfo> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PatientResources.LayoutRes.ngr_patient_activity_simple_list);
        ((TextView) findViewById(PatientResources.IdRes2.lblcenter)).setText(PatientResources.StringRes2.ngr_patient_charts_message);
        setClickableItems(PatientResources.IdRes2.llback);
        ListView list = (ListView) findViewById(PatientResources.IdRes2.listview);
        // Each row shows the doctor's name over the rank, which is the format argument of the
        // ngr_patient_rank_num string; a rank of 3 is passed as 3.
        adapter = new BaseListAdapter<RankingInfo>(messages, PatientResources.LayoutRes.ngr_patient_item_text_row) {
            @Override
            public ArrayList<Integer> getView(int position, View convertView, ViewGroup parent, int viewType) {
                RankingInfo info = getItem(position);
                ((TextView) convertView.findViewById(PatientResources.IdRes2.tv_name)).setText(info.doctor.name);
                ((TextView) convertView.findViewById(PatientResources.IdRes2.tv_desc)).setText(getString(PatientResources.StringRes2.ngr_patient_rank_num, info.rank));
                return null;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same messages list the adapter draws from, so the
                // RankingInfo opened is the one shown in the tapped row.
                DoctorHompageActivty.start(ChartsMessageListActivity.this, messages.get(position));
            }
        });
        // Asks for the logged-in doctor's ranking messages; the stream is bound to the activity
        // until its DESTROY event.
        HttpClient.getInstance().create(PatientHttpApi.class).queryRankSessionDetail(0, 0, AppSession.doctor.doctorId, 0, "")
                .compose(RxTransformers.bindLifecycle(this.<RankMessageResponse>bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<RankMessageResponse>() {
                    @Override
                    public void onNext(RankMessageResponse result) {
                        // Clearing first means a null list from the server leaves the screen empty
                        // rather than showing old rows.
                        messages.clear();
                        if (result.list != null) {
                            messages.addAll(result.list);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // llback is the only view registered with setClickableItems, so every other click is
        // ignored.
        if (v.getId() == PatientResources.IdRes2.llback) {
            finish();
        }
    }
}
