/*
 * Hosts HistoryPatientFragment in the shared simple-list layout and follows patients on request.
 * followPatient links a patient to the logged-in doctor. On success it marks the patient as
 * followed, posts a "refreshRecycle" event and shows a toast. The back button closes the screen.
 */
package com.syteza.ngaridoctor.patient;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastUtil;
import com.lidroid.xutils.http.ResponseInfo;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.AddRelationPatient;

import de.greenrobot.event.EventBus;
import eh.entity.mpi.Patient;
import eh.entity.mpi.RelationPatient;

/**
 * Add a patient from the doctor's history: the patients the doctor has had business with, each
 * of whom can be followed.
 */
@Route(path = "/patient/addpatient")
public class AddPatientActivity extends SysFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PatientResources.LayoutRes.ngr_patient_activity_simple_list);
        ((TextView) findViewById(PatientResources.IdRes2.lblcenter)).setText(PatientResources.StringRes2.ngr_patient_add_patient);
        setClickableItems(PatientResources.IdRes2.llback);
        // The shared layout has both a list view and a fragment container; this screen shows only
        // the container.
        findViewById(PatientResources.IdRes2.listview).setVisibility(View.GONE);
        findViewById(PatientResources.IdRes2.fragment_container).setVisibility(View.VISIBLE);
        // commitAllowingStateLoss lets the transaction go through even if the activity's state has
        // already been saved.
        getSupportFragmentManager().beginTransaction().replace(PatientResources.IdRes2.fragment_container, new HistoryPatientFragment()).commitAllowingStateLoss();
    }

    /**
     * Makes the patient one of the doctor's own patients.
     */
    public void followPatient(final Patient patient) {
        // The link pairs the logged-in doctor's id with the patient's mpiId.
        RelationPatient relation = new RelationPatient();
        relation.doctorId = AppSession.doctor.doctorId;
        relation.mpiId = patient.getMpiId();
        AddRelationPatient action = new AddRelationPatient(this, relation);
        action.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                // The flag is set on the same Patient object that was passed in, so whoever holds
                // that object sees it as followed.
                patient.setRelationFlag(true);
                // This plain string event reaches EventBus subscribers that take a String, such as
                // whichever list redraws on "refreshRecycle".
                EventBus.getDefault().post("refreshRecycle");
                ToastUtil.show(getString(PatientResources.StringRes.ngr_patient_add_follow), Toast.LENGTH_SHORT);
            }
        });
        action.send();
    }

    @Override
    public void onClick(View v) {
        // llback is made clickable in onCreate, which routes its clicks here.
        if (v.getId() == PatientResources.IdRes2.llback) {
            finish();
        }
    }
}
