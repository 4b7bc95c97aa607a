/*
 * Sends a filled-in transfer to a transfer centre's doctor. onCreate shows the doctor, the patient
 * and the diagnosis from the intent extras. Submitting copies the doctor's id, organ and
 * department onto the transfer and sends it with its documents. On code 200 it posts
 * CloseBridgeEvent, opens the new transfer's detail and finishes.
 */
package com.syteza.ngaridoctor.transfer;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastUtil;
import com.lidroid.xutils.http.ResponseInfo;
import com.syteza.ngaridoctor.action.TransferSubmitRequest;
import com.syteza.ngaridoctor.nnzhys.R;

import org.json.JSONObject;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

import eh.entity.base.Doctor;
import eh.entity.bus.Transfer;
import eh.entity.cdr.Otherdoc;
import eh.entity.mpi.Patient;

/**
 * Sends a transfer to a transfer centre: the centre's doctor (extra "doctor") becomes its target,
 * with the patient, the transfer filled in so far ("mTransfer") and its documents ("docList").
 * The sent transfer's detail opens.
 */
@Route(path = "/transfer/transfercenter")
public class TransferCenterActivity extends SysFragmentActivity {

    private Doctor doctor;
    private Transfer transfer;
    private ArrayList<Otherdoc> docs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_appoint_activity_transfercenter);
        mHintView.getActionBar().setTitle(getString(R.string.ngr_appoint_transfercenter_transfer));
        // The "doctor" extra must be present, since its name is read at once; the patient and
        // transfer may be absent and then show as empty.
        doctor = (Doctor) getIntent().getSerializableExtra("doctor");
        Patient patient = (Patient) getIntent().getSerializableExtra("patient");
        transfer = (Transfer) getIntent().getSerializableExtra("mTransfer");
        docs = (ArrayList<Otherdoc>) getIntent().getSerializableExtra("docList");
        ((TextView) findViewById(R.id.tv_doctor)).setText(doctor.getName() + "  " + doctor.organText);
        ((TextView) findViewById(R.id.tv_patient)).setText(patient == null ? "" : patient.getPatientName());
        ((TextView) findViewById(R.id.tv_diagnosis)).setText(transfer == null ? "" : transfer.getDiagianName());
        setClickableItems(R.id.btn_submit);
    }

    @Override
    public void onClick(View v) {
        // Without a transfer, submit does nothing.
        if (v.getId() != R.id.btn_submit || transfer == null) {
            return;
        }
        // The target fields are written onto the transfer object received in the intent, just
        // before sending.
        transfer.setTargetDoctor(doctor.doctorId);
        transfer.setTargetOrgan(doctor.organ);
        transfer.setTargetDepart(doctor.department);
        // Missing documents are sent as an empty list.
        TransferSubmitRequest request = new TransferSubmitRequest(this, transfer, docs == null ? new ArrayList<Otherdoc>() : docs, null, null);
        request.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject result = new JSONObject(responseInfo.result);
                    // A non-200 answer shows the server's msg and keeps the page open for another
                    // try.
                    if (result.getInt("code") != 200) {
                        ToastUtil.show(result.optString("msg"), Toast.LENGTH_SHORT);
                        return;
                    }
                    // The bridge is closed before the detail opens, and the body is read as the
                    // new transfer's id.
                    EventBus.getDefault().post(new CreateTransferBridgeActivity.CloseBridgeEvent());
                    TransferDetailActivity.launchTransferDetail(getActivity(), result.getInt("body"), false, "", null, 1, false, 1);
                    finish();
                } catch (Exception e) {
                    ToastUtil.show(e.getMessage(), Toast.LENGTH_SHORT);
                }
            }
        });
        request.send();
    }
}
