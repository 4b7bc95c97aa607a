/*
 * Shows the doctors' ranking for the logged-in doctor. onCreate sets the title, the back button
 * and a list adapter over the ranking field, then posts a RankingQueryVO carrying the doctor's id
 * to queryRankIngInfo. The response's data replaces the rows in place and the adapter redraws. A
 * tapped row hands its RankingInfo to DoctorHompageActivty.start, which opens that doctor's page.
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
import com.syteza.ngaridoctor.patient.http.request.RankingQueryVO;
import com.syteza.ngaridoctor.patient.http.response.RankingInfo;
import com.syteza.ngaridoctor.patient.http.response.ResultWrapper;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import java.util.ArrayList;

/**
 * The doctors' ranking: place, name and likes; a doctor opens his homepage.
 */
@Route(path = "/patient/doctorchars")
public class DoctorsChartsActivity extends SysFragmentActivity {
    /**
     * Filled only by the query response and read by both the adapter and the click listener; it is
     * refilled in place so both keep the same list.
     */
    private ArrayList<RankingInfo> ranking = new ArrayList<>();
    private BaseListAdapter<RankingInfo> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PatientResources.LayoutRes.ngr_patient_activity_simple_list);
        ((TextView) findViewById(PatientResources.IdRes2.lblcenter)).setText(PatientResources.StringRes2.ngr_patient_doctor_charts);
        setClickableItems(PatientResources.IdRes2.llback);
        ListView list = (ListView) findViewById(PatientResources.IdRes2.listview);
        // The first line puts the rank before the name with two spaces, so rank 3 reads "3  "
        // followed by the name; the second line formats thumbsUpNum into the likes string.
        adapter = new BaseListAdapter<RankingInfo>(ranking, PatientResources.LayoutRes.ngr_patient_item_text_row) {
            @Override
            public ArrayList<Integer> getView(int position, View convertView, ViewGroup parent, int viewType) {
                RankingInfo info = getItem(position);
                ((TextView) convertView.findViewById(PatientResources.IdRes2.tv_name)).setText(info.rank + "  " + info.doctor.name);
                ((TextView) convertView.findViewById(PatientResources.IdRes2.tv_desc)).setText(getString(PatientResources.StringRes2.ngr_patient_thumbs_up_num, info.thumbsUpNum));
                return null;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DoctorHompageActivty.start(DoctorsChartsActivity.this, ranking.get(position));
            }
        });
        // Only doctorId is set on the query; the other fields stay as RankingQueryVO leaves them.
        RankingQueryVO query = new RankingQueryVO();
        query.doctorId = AppSession.doctor.doctorId;
        HttpClient.getInstance().create(PatientHttpApi.class).queryRankIngInfo(query)
                .compose(RxTransformers.bindLifecycle(this.<ResultWrapper<ArrayList<RankingInfo>>>bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<ResultWrapper<ArrayList<RankingInfo>>>() {
                    @Override
                    public void onNext(ResultWrapper<ArrayList<RankingInfo>> result) {
                        ranking.clear();
                        // A null data leaves the ranking empty, since the list was already
                        // cleared.
                        if (result.data != null) {
                            ranking.addAll(result.data);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Only llback was registered with setClickableItems, so it is the only click handled.
        if (v.getId() == PatientResources.IdRes2.llback) {
            finish();
        }
    }
}
