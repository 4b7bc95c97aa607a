/*
 * Shows the hospitals that accept this doctor's lab-test requests and passes the chosen one on to
 * the lab item screen. onCreate loads the list through ExamService and appends each Organ to
 * organs and its name to the adapter, in the same order. A tap passes the Organ at that position
 * to SelectExaminationTypeTestActivity. It also passes the patient and the earlier lab request
 * from the intent.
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
import com.syteza.ngaridoctor.http.model.CheckTestDetialBean;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import java.util.ArrayList;

import eh.entity.base.Organ;
import eh.entity.mpi.Patient;

/**
 * The hospitals that accept this doctor's lab-test requests; a pick goes on to that hospital's lab
 * items, with the earlier request when one is made again.
 */
@Route(path = "/examine/testhospitallist")
public class SelectHospistalExaminationTestActivity extends SysFragmentActivity {

    /**
     * Same order as the adapter rows, so a tap's position picks the matching Organ.
     */
    private final ArrayList<Organ> organs = new ArrayList<>();

    public static void start(Context context, Patient patient, CheckTestDetialBean checkTestDetail) {
        context.startActivity(new Intent(context, SelectHospistalExaminationTestActivity.class)
                .putExtra("patient", patient).putExtra("checkTestDetail", checkTestDetail));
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
                // The whole Organ object is passed on, because the item screen needs its name for
                // the title and its id for its calls. The lab request may be null, and the item
                // screen then builds a new one.
                SelectExaminationTypeTestActivity.start(getActivity(), (Patient) getIntent().getSerializableExtra("patient"),
                        organs.get(position), (CheckTestDetialBean) getIntent().getSerializableExtra("checkTestDetail"));
            }
        });
        // Bound until DESTROY like the other lists; this uses the lab variant of the hospital
        // query.
        HttpClient.getInstance().create(ExamService.class).findOrgansCanAccreditForLab(AppSession.doctor.doctorId, "1")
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
