/*
 * Loads the consultation-center doctors of the logged-in doctor's organ in one request and shows
 * their names in a plain list. The doctors list and the adapter rows are filled in the same order,
 * so a row position indexes the doctor directly. A tapped row passes its doctor to whatever
 * DoctorSelectListener is registered with AppEventBus. This page does not close itself after a
 * pick; only the back button finishes it.
 */
package com.syteza.ngaridoctor.consultation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.consultation.http.ConsultationApi;
import com.syteza.ngaridoctor.eventbus.AppEventBus;
import com.syteza.ngaridoctor.events.listener.DoctorSelectListener;
import com.syteza.ngaridoctor.http.response.DoctorListResponse;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import eh.entity.base.Doctor;

import java.util.ArrayList;

/**
 * 会诊中心的医生列表：点选的医生经 DoctorSelectListener 交给发起页，由发起页关闭本页。
 */
public class DoctorListForConsultationCenterActivity extends SysFragmentActivity {
    /**
     * Kept index-aligned with the adapter rows, which onItemClick relies on.
     */
    private final ArrayList<Doctor> doctors = new ArrayList<>();
    private ListView listView;

    /**
     * Stores consultType under the KEY_DATA_INTEGER extra.
     */
    public static void start(Context context, int consultType) {
        Intent intent = new Intent(context, DoctorListForConsultationCenterActivity.class);
        intent.putExtra("KEY_DATA_INTEGER", consultType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, AppResources.layout.ngr_consult_activity_doctor_list, -1, -1);
        if (!AppSession.getInstance().checkLogin(this)) {
            return;
        }
        listView = (ListView) findViewById(AppResources.id.listView);
        listView.setOnItemClickListener(this);
        setClickableItems(new int[]{AppResources.id.left});
        // Requested once per creation with the organ id, null, 0 and 100; the results are appended
        // in server order.
        HttpClient.getInstance().create(ConsultationApi.class)
                .queryPayCenterDoctors(AppSession.doctor.getOrgan().intValue(), null, 0, 100)
                .compose(RxTransformers.<DoctorListResponse>bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<DoctorListResponse>() {
                    @Override
                    public void onNext(DoctorListResponse list) {
                        ArrayList<String> names = new ArrayList<>();
                        for (Doctor d : list) {
                            doctors.add(d);
                            names.add(d.getName());
                        }
                        listView.setAdapter(new ArrayAdapter<>(DoctorListForConsultationCenterActivity.this, android.R.layout.simple_list_item_1, names));
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Calls the listener currently registered for DoctorSelectListener. While the request page
        // is alive that is its addDoctor, which rejects duplicates and the logged-in doctor.
        AppEventBus.getInstance().get(DoctorSelectListener.class).onDoctorSelected(doctors.get(position));
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered as clickable, so any click closes the page.
        finish();
    }
}
