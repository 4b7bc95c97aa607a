/*
 * Shows the departments the server returns for one hospital, doctor and business type, and sends a
 * tapped department on to its doctor list. resloveIntent reads the business type and hospital id
 * from the intent, and onCreate's request uses both. The answer fills a Department list and the
 * adapter's names in step. openDoctors is the single exit, and subclasses override it to route the
 * pick elsewhere.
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

import eh.entity.base.Department;

/**
 * The open departments of one hospital (organId) for the business type; a pick opens its doctors.
 */
@Route(path = "/select/departlist")
public class SelectDepartmentActivity extends SysFragmentActivity {

    /**
     * Protected so a subclass's openDoctors can pass it on.
     */
    protected int bussType;
    private int organId;
    private final ArrayList<Department> departments = new ArrayList<>();

    @Override
    public void resloveIntent(Intent intent) {
        // Defaults to 4 when the extra is absent; organId below defaults to 0.
        bussType = intent.getIntExtra("KEY_DATA_INTEGER", 4);
        organId = intent.getIntExtra("organId", 0);
    }

    /**
     * Receives the Department itself, not a position; the next screen gets it whole as a
     * Serializable, along with the business type.
     */
    protected void openDoctors(Department department) {
        ARouter.getInstance().build("/select/doctorlistfordepart").withInt("KEY_DATA_INTEGER", bussType)
                .withSerializable("KEY_DATA_SERIALIZABLE", department).navigation(getActivity());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_appoint_activity_simple_list);
        mHintView.getActionBar().setTitle(getString(R.string.ngr_select_department_transfer));
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = (ListView) findViewById(R.id.lv_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openDoctors(departments.get(position));
            }
        });
        // Asks with the hospital, the session doctor and the business type;
        // bindUntilEvent(DESTROY) ties the stream to the activity, so no rows are added after it
        // is destroyed.
        HttpClient.getInstance().create(DoctorRpcApi.class).findValidDepartmentOrgan(organId, AppSession.doctor.doctorId, bussType, 1)
                .compose(RxTransformers.bindLifecycle(this.<ArrayList<Department>>bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<ArrayList<Department>>() {
                    @Override
                    public void onNext(ArrayList<Department> list) {
                        // Entities and names are appended in the same callback, so row n in the
                        // adapter is departments.get(n).
                        departments.addAll(list);
                        for (Department department : list) {
                            adapter.add(department.getName());
                        }
                    }
                });
    }
}
