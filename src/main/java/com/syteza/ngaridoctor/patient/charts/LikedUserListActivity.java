/*
 * Lists who liked a given doctor, each row showing a name and the time of the like. The doctor
 * comes from the int extra "doctorId" written by start; when that extra is missing, the logged-in
 * doctor's id is used. onCreate queries queryDocThumbsUp once, replaces the rows with the
 * response's data and refreshes the adapter. Rows have no click action.
 */
package com.syteza.ngaridoctor.patient.charts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseListAdapter;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.patient.PatientResources;
import com.syteza.ngaridoctor.patient.http.PatientHttpApi;
import com.syteza.ngaridoctor.patient.http.request.RankingQueryVO;
import com.syteza.ngaridoctor.patient.http.response.Feedback;
import com.syteza.ngaridoctor.patient.http.response.ResultWrapper;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import java.util.ArrayList;

/**
 * Who liked a doctor ("doctorId", the logged-in doctor by default), and when.
 */
@Route(path = "/patient/likeduserlist")
public class LikedUserListActivity extends SysFragmentActivity {
    /**
     * Shared by the adapter and the response handler; refilled in place so the adapter keeps
     * seeing it.
     */
    private ArrayList<Feedback> likes = new ArrayList<>();
    private BaseListAdapter<Feedback> adapter;

    /**
     * Puts the id as an int extra under "doctorId", the key and type onCreate reads with
     * getIntExtra.
     */
    public static void start(Context context, int doctorId) {
        Intent intent = new Intent(context, LikedUserListActivity.class);
        intent.putExtra("doctorId", doctorId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PatientResources.LayoutRes.ngr_patient_activity_simple_list);
        ((TextView) findViewById(PatientResources.IdRes2.lblcenter)).setText(PatientResources.StringRes2.ngr_patient_liked_users);
        setClickableItems(PatientResources.IdRes2.llback);
        adapter = new BaseListAdapter<Feedback>(likes, PatientResources.LayoutRes.ngr_patient_item_text_row) {
            @Override
            public ArrayList<Integer> getView(int position, View convertView, ViewGroup parent, int viewType) {
                // Each row shows the liker's name and createTime as the server sends them, with no
                // formatting.
                Feedback like = getItem(position);
                ((TextView) convertView.findViewById(PatientResources.IdRes2.tv_name)).setText(like.name);
                ((TextView) convertView.findViewById(PatientResources.IdRes2.tv_desc)).setText(like.createTime);
                return null;
            }
        };
        ((ListView) findViewById(PatientResources.IdRes2.listview)).setAdapter(adapter);
        RankingQueryVO query = new RankingQueryVO();
        // getIntExtra falls back to the logged-in doctor only when no "doctorId" extra exists; an
        // extra of 0 is used as 0.
        query.doctorId = getIntent().getIntExtra("doctorId", AppSession.doctor.doctorId);
        HttpClient.getInstance().create(PatientHttpApi.class).queryDocThumbsUp(query)
                .compose(RxTransformers.bindLifecycle(this.<ResultWrapper<ArrayList<Feedback>>>bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<ResultWrapper<ArrayList<Feedback>>>() {
                    @Override
                    public void onNext(ResultWrapper<ArrayList<Feedback>> result) {
                        likes.clear();
                        // Null data leaves the list empty after the clear above.
                        if (result.data != null) {
                            likes.addAll(result.data);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // llback is the only registered clickable view.
        if (v.getId() == PatientResources.IdRes2.llback) {
            finish();
        }
    }
}
