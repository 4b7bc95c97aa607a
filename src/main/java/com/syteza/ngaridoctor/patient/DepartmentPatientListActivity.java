/*
 * Opens the shared simple-list layout and fills its ListView with patients. onCreate wires the
 * adapter to the patients list and makes a row open that patient's page by mpiId. It then asks the
 * patient list API for the first 50 entries for the logged-in doctor, with an empty keyword. The
 * answer replaces the list's contents and the adapter is told to redraw.
 */
package com.syteza.ngaridoctor.patient;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.response.PatientListResponse;
import com.syteza.ngaridoctor.patient.data.PatientListAdapter;
import com.syteza.ngaridoctor.patient.http.PatientHttpApi;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import eh.entity.mpi.Patient;

import java.util.ArrayList;

/**
 * The department's patients, first page of 50, as the patient list search returns them with no
 * keyword; a row opens the patient.
 */
@Route(path = "/patient/departmentpatientlist")
public class DepartmentPatientListActivity extends SysFragmentActivity {
    /**
     * The adapter shares this list, so it is refilled in place, and the click handler reads rows
     * from it by position.
     */
    private ArrayList<Patient> patients = new ArrayList<>();
    private PatientListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PatientResources.LayoutRes.ngr_patient_activity_simple_list);
        ((TextView) findViewById(PatientResources.IdRes2.lblcenter)).setText(PatientResources.StringRes2.ngr_patient_department_patient);
        setClickableItems(PatientResources.IdRes2.llback);
        ListView list = (ListView) findViewById(PatientResources.IdRes2.listview);
        adapter = new PatientListAdapter(this, patients);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is used directly as an index into patients.
                PatientAvatarLoader.startPatientInfo(DepartmentPatientListActivity.this, patients.get(position).getMpiId());
            }
        });
        // The arguments are an empty keyword, the logged-in doctor's id, start index 0 and page
        // size 50, so only the first page is requested.
        HttpClient.getInstance().create(PatientHttpApi.class).getPatientList("", AppSession.doctor.doctorId, 0, 50)
                .compose(RxTransformers.bindLifecycle(this.<PatientListResponse>bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<PatientListResponse>() {
                    @Override
                    public void onNext(PatientListResponse result) {
                        // Clearing first keeps a repeated answer from duplicating rows.
                        patients.clear();
                        patients.addAll(result);
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == PatientResources.IdRes2.llback) {
            finish();
        }
    }
}
