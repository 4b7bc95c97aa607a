/*
 * Shows the current doctor's signed patients in a list and reloads them from the server each time
 * the screen comes to the front. onCreate builds the title bar, the onsite-sign button and the
 * list once. onResume sends FindSignPatientsAction, and its success listener parses the JSON into
 * the shared patients list, refreshes the adapter and toggles the empty text. Row clicks and the
 * bar buttons read that same list and these ids.
 */
package com.syteza.ngaridoctor.patient;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseListAdapter;
import com.lidroid.xutils.http.ResponseInfo;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.FindSignPatientsAction;
import com.syteza.ngaridoctor.http.response_legency.FindSignPatientByDoctorIdWithPageResponse;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;

import eh.entity.mpi.Patient;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The doctor's signed patients, from the sign messages; the bar's right button signs a patient on
 * the spot, and a row opens the patient.
 */
@Route(path = "/patient/patientSignMessage")
public class PatientSignMessageActivity extends SysFragmentActivity {
    /**
     * Backing list of the adapter, also indexed by the row click; it is only ever cleared and
     * refilled in place, so the adapter built in onCreate keeps seeing the current rows.
     */
    private ArrayList<Patient> patients = new ArrayList<>();
    private BaseListAdapter<Patient> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PatientResources.LayoutRes.ngr_patient_activity_simple_list);
        ((TextView) findViewById(PatientResources.IdRes2.lblcenter)).setText(PatientResources.StringRes2.ngr_patient_sign_message);
        TextView onsite = (TextView) findViewById(PatientResources.IdRes2.lblright);
        onsite.setText(PatientResources.StringRes2.ngr_patient_onsite_sign);
        onsite.setVisibility(View.VISIBLE);
        setClickableItems(PatientResources.IdRes2.llback, PatientResources.IdRes2.lblright);
        ListView list = (ListView) findViewById(PatientResources.IdRes2.listview);
        // Each row binds the name and mobile of the patient at its position into the text-row
        // layout.
        adapter = new BaseListAdapter<Patient>(patients, PatientResources.LayoutRes.ngr_patient_item_text_row) {
            @Override
            public ArrayList<Integer> getView(int position, View convertView, ViewGroup parent, int viewType) {
                Patient patient = getItem(position);
                ((TextView) convertView.findViewById(PatientResources.IdRes2.tv_name)).setText(patient.getPatientName());
                ((TextView) convertView.findViewById(PatientResources.IdRes2.tv_desc)).setText(patient.getMobile());
                return null;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map straight into patients because that list is the one the adapter
                // was built on.
                PatientAvatarLoader.startPatientInfo(PatientSignMessageActivity.this, patients.get(position).getMpiId());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just once, so a patient signed on the onsite screen shows up
        // when the doctor comes back here.
        FindSignPatientsAction action = new FindSignPatientsAction(this, AppSession.doctor.doctorId, 0);
        action.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // The action hands back the raw response string, which is parsed here; on an
                    // IOException the stack trace is printed and the list keeps its old rows.
                    FindSignPatientByDoctorIdWithPageResponse response = Config.jsonMapper.readValue(responseInfo.result, FindSignPatientByDoctorIdWithPageResponse.class);
                    // Cleared before filling so repeated resumes replace the rows instead of
                    // appending duplicates.
                    patients.clear();
                    // A null body is treated as no signed patients, leaving the list empty and the
                    // empty text shown.
                    if (response.getBody() != null) {
                        patients.addAll(response.getBody());
                    }
                    adapter.notifyDataSetChanged();
                    TextView empty = (TextView) findViewById(PatientResources.IdRes2.tv_empty);
                    empty.setText(PatientResources.StringRes2.ngr_patient_no_sign_patient);
                    empty.setVisibility(patients.isEmpty() ? View.VISIBLE : View.GONE);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        // The success listener must be set before load, or the response would have nowhere to go.
        action.load();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == PatientResources.IdRes2.llback) {
            finish();
        } else if (id == PatientResources.IdRes2.lblright) {
            OnsiteSignActivity.start(this);
        }
    }
}
