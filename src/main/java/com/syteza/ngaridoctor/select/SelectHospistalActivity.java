/*
 * Lists the hospitals of the session doctor's unit and, on a tap, opens the department list for
 * that hospital with the same business type. Hospitals and their names are kept in step in organs
 * and the adapter, so the clicked position picks the matching Organ.
 */
package com.syteza.ngaridoctor.select;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.DoctorRpcApi;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import java.util.ArrayList;

import eh.entity.base.Organ;

/**
 * The hospitals of the doctor's unit; a pick opens its departments.
 */
@Route(path = "/select/hospitallist")
public class SelectHospistalActivity extends SysFragmentActivity {

    /**
     * Only passed on to the department list; 4 when the extra is absent.
     */
    private int bussType;
    private final ArrayList<Organ> organs = new ArrayList<>();

    @Override
    public void resloveIntent(Intent intent) {
        bussType = intent.getIntExtra("KEY_DATA_INTEGER", 4);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_appoint_activity_simple_list);
        mHintView.getActionBar().setTitle(getString(R.string.ngr_select_hospital_transfer));
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = (ListView) findViewById(R.id.lv_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Sends the tapped hospital's organId under "organId", the key
                // SelectDepartmentActivity reads back, and keeps the business type under
                // KEY_DATA_INTEGER.
                ARouter.getInstance().build("/select/departlist").withInt("KEY_DATA_INTEGER", bussType)
                        .withInt("organId", organs.get(position).organId).navigation(getActivity());
            }
        });
        // The unit is looked up from the session doctor's own organ; the stream is bound to
        // DESTROY so the callback stops with the activity.
        HttpClient.getInstance().create(DoctorRpcApi.class).findUnitOrgansWithMode(AppSession.doctor.getOrgan(), "", 0, 100)
                .compose(RxTransformers.bindLifecycle(this.<ArrayList<Organ>>bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<ArrayList<Organ>>() {
                    @Override
                    public void onNext(ArrayList<Organ> list) {
                        // Appended together with the adapter names, so positions in both match.
                        organs.addAll(list);
                        for (Organ organ : list) {
                            adapter.add(organ.getName());
                        }
                    }
                });
    }
}
