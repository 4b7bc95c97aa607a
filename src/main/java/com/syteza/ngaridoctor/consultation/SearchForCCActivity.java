/*
 * Searches the logged-in doctor's organ for consultation-center doctors by name and lists their
 * names. Each search replaces both the doctors list and the adapter, so row positions always index
 * the latest results. A tapped row passes its doctor to the registered DoctorSelectListener and
 * closes this page, unlike the center list page, which stays open.
 */
package com.syteza.ngaridoctor.consultation;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.utils.StringUtils;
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
 * 按姓名搜索会诊中心的医生；点选的医生经 DoctorSelectListener 交给发起页。
 */
@Route(path = "/consult/search")
public class SearchForCCActivity extends SysFragmentActivity {
    private EditText searchEdit;
    private ListView listView;
    /**
     * Index-aligned with the rows of the latest search.
     */
    private final ArrayList<Doctor> doctors = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, AppResources.layout.ngr_consult_activity_search_cc, -1, -1);
        if (!AppSession.getInstance().checkLogin(this)) {
            return;
        }
        searchEdit = (EditText) findViewById(AppResources.id.et_search);
        listView = (ListView) findViewById(AppResources.id.listView);
        listView.setOnItemClickListener(this);
        setClickableItems(new int[]{AppResources.id.left, AppResources.id.tv_search});
    }

    private void search(String name) {
        // Sends the logged-in doctor's organ id in both organ arguments, with the name and 50.
        int organId = AppSession.doctor.getOrgan().intValue();
        HttpClient.getInstance().create(ConsultationApi.class)
                .findPayCenterDoctorsByName(organId, organId, name, 50)
                .compose(RxTransformers.<DoctorListResponse>bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<DoctorListResponse>() {
                    @Override
                    public void onNext(DoctorListResponse list) {
                        // Clears before refilling, so a new search replaces the earlier results
                        // instead of appending to them.
                        doctors.clear();
                        ArrayList<String> names = new ArrayList<>();
                        for (Doctor d : list) {
                            doctors.add(d);
                            names.add(d.getName());
                        }
                        listView.setAdapter(new ArrayAdapter<>(SearchForCCActivity.this, android.R.layout.simple_list_item_1, names));
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Hands over the doctor, then closes the page.
        AppEventBus.getInstance().get(DoctorSelectListener.class).onDoctorSelected(doctors.get(position));
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == AppResources.id.tv_search) {
            // Trimmed, so a name of only spaces sends no request.
            String name = searchEdit.getText().toString().trim();
            if (!StringUtils.isEmpty(name)) {
                search(name);
            }
        } else {
            // Any other clickable view (only the back button) closes the page.
            finish();
        }
    }
}
