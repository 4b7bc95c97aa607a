/*
 * Shows the hospitals that accept this doctor's check requests and passes the chosen one on to
 * SelectExaminationType. onCreate loads the hospital list through ExamService and appends each
 * Organ to organs and its name to the adapter, in the same order. A tap sets that hospital's id on
 * the check request from the intent, or on a new request when there is none. It then opens the
 * type screen with the patient and that request.
 */
package com.syteza.ngaridoctor.examine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.examine.request.ExamService;
import com.syteza.ngaridoctor.http.model.CheckRequest;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import java.util.ArrayList;

import eh.entity.base.Organ;
import eh.entity.mpi.Patient;

/**
 * The hospitals that accept this doctor's check requests; a pick goes on to the check types of that
 * hospital with the request (a new one, or the one passed in to request again).
 */
@Route(path = "/examine/hospitallist")
public class SelectHospistalExaminationActivity extends SysFragmentActivity {

    /**
     * Same order as the adapter rows, so a tap's position picks the matching Organ.
     */
    private final ArrayList<Organ> organs = new ArrayList<>();

    public static void start(Context context, Patient patient, CheckRequest checkRequest) {
        context.startActivity(new Intent(context, SelectHospistalExaminationActivity.class)
                .putExtra("patient", patient).putExtra("checkRequest", checkRequest));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_appoint_activity_simple_list);
        mHintView.getActionBar().setTitle(getString(R.string.ngr_examine_hospital_transfer));
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = (ListView) findViewById(R.id.lv_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When started without a request, for example through the route with no extras, a
                // new empty request is made; otherwise the earlier request goes on with only its
                // hospital replaced.
                CheckRequest checkRequest = (CheckRequest) getIntent().getSerializableExtra("checkRequest");
                if (checkRequest == null) {
                    checkRequest = new CheckRequest();
                }
                checkRequest.setOrganId(organs.get(position).organId);
                SelectExaminationType.start(getActivity(), (Patient) getIntent().getSerializableExtra("patient"), checkRequest);
            }
        });
        // bindUntilEvent(DESTROY) ends this stream when the screen is destroyed; the rows are
        // appended only when the response arrives.
        HttpClient.getInstance().create(ExamService.class).findOrgansCanAccredit(AppSession.doctor.doctorId, "1")
                .compose(RxTransformers.bindLifecycle(this.<ArrayList<Organ>>bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<ArrayList<Organ>>() {
                    @Override
                    public void onNext(ArrayList<Organ> list) {
                        organs.addAll(list);
                        for (Organ organ : list) {
                            adapter.add(organ.getName());
                        }
                    }
                });
    }
}
