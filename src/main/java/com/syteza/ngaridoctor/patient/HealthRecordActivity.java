/*
 * Shows a patient's basic details from a FollowUpResponse passed in through the intent, plus a
 * guardian line when one is set. Two buttons lead on. One opens the health indicators screen using
 * the mpiId. The other routes to "/emr/main" carrying the Patient object. Both values are stored
 * in fields during onCreate so that onClick can use them later.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.http.response.FollowUpResponse;

import eh.entity.mpi.Patient;

/**
 * A patient's health record: the basic details and, when set, the guardian; from here the health
 * indicators and the medical record open.
 */
public class HealthRecordActivity extends SysFragmentActivity {
    /**
     * Copied from the intent in onCreate; onClick passes it to the indicators screen.
     */
    private String mpiId;
    /**
     * Taken from the response in onCreate and sent as the "patient" extra of the medical record
     * route.
     */
    private Patient patient;

    /**
     * The response is sent as a Serializable extra, and onCreate reads it back with the "response"
     * key.
     */
    public static void start(Context context, String mpiId, FollowUpResponse response) {
        Intent intent = new Intent(context, HealthRecordActivity.class);
        intent.putExtra("mpiId", mpiId);
        intent.putExtra("response", response);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PatientResources.LayoutRes.ngr_patient_activity_health_record);
        mpiId = getIntent().getStringExtra("mpiId");
        // The response and its patient must both be present. A missing extra or a null patient
        // throws a NullPointerException while onCreate reads them.
        FollowUpResponse response = (FollowUpResponse) getIntent().getSerializableExtra("response");
        patient = response.patient;
        ((TextView) findViewById(PatientResources.IdRes2.lblcenter)).setText(PatientResources.StringRes2.ngr_patient_health_record);
        ((TextView) findViewById(PatientResources.IdRes2.tv_name)).setText(patient.getPatientName() + "  " + patient.getPatientSexText() + "  " + patient.getAge());
        ((TextView) findViewById(PatientResources.IdRes2.tv_desc)).setText(patient.getMobile());
        TextView guardian = (TextView) findViewById(PatientResources.IdRes2.tv_guardian);
        // The guardian line is shown only when guardianName is set. A null relation or guardMobile
        // still prints as "null" inside it.
        if (response.guardianName != null) {
            guardian.setText(response.guardianName + " " + response.relation + " " + response.guardMobile);
        } else {
            guardian.setVisibility(View.GONE);
        }
        // Registers back, indicators and medical record; these are the three ids onClick checks.
        setClickableItems(PatientResources.IdRes2.llback, PatientResources.IdRes2.tv_indicator, PatientResources.IdRes2.tv_emr);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == PatientResources.IdRes2.llback) {
            finish();
        } else if (id == PatientResources.IdRes2.tv_indicator) {
            PatientHealthIndicatorActivity.start(this, mpiId);
        } else if (id == PatientResources.IdRes2.tv_emr) {
            // Builds the "/emr/main" route through ARouter with the stored patient under the key
            // "patient", and starts it from this activity.
            com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/emr/main").withSerializable("patient", patient).navigation(this);
        }
    }
}
