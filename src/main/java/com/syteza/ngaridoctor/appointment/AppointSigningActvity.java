/*
 * Reads the chosen source event, an optional preset patient, the selection flag and the return
 * screen from the intent; onCreate reads event at once, so the source extra must be present. The
 * summary shows the doctor, the department and a start time cut to 16 characters. A Patient posted
 * on the default EventBus replaces the current patient, so the screen registers in onCreate and
 * unregisters in onDestroy. Submitting copies the patient, the logged-in doctor and the source
 * into a new AppointRecord and sends it; on success it posts a list refresh and leaves.
 */
package com.syteza.ngaridoctor.appointment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastUtil;
import com.android.sys.component.request.RequestHelper;
import com.syteza.ngaridoctor.event.RefreshAppointListEvent;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.event.AppointSourceEvent;
import com.syteza.ngaridoctor.http.request.AddAppointRecordNew;
import com.syteza.ngaridoctor.nnzhys.R;

import java.io.Serializable;

import de.greenrobot.event.EventBus;

import eh.entity.bus.AppointRecord;
import eh.entity.bus.AppointSource;
import eh.entity.mpi.Patient;

/**
 * Confirms an appointment: the chosen doctor and source (KEY_DATA_SERIALIZABLE) for the patient,
 * who may be picked here when isCanSelectPatient. Submitting adds the record and opens the screen
 * named by clearTopAcitivity (CLEAR_TOP | SINGLE_TOP: back to it when it is open).
 */
@Route(path = "/appoint/appointsubmit")
public class AppointSigningActvity extends SysFragmentActivity {

    /**
     * Required: onCreate and submit both read its admissionNumSource.
     */
    private AppointSourceEvent event;
    /**
     * Null until a patient is preset through the intent or picked; submitting is refused while it
     * is null.
     */
    private Patient patient;
    /**
     * Defaults to true when the extra is absent; when false, tapping the patient row does nothing,
     * so the preset patient stays.
     */
    private boolean canSelectPatient;
    /**
     * Class name of the screen to return to after a successful booking, or null to just finish.
     */
    private String clearTop;

    @Override
    public void resloveIntent(Intent intent) {
        event = (AppointSourceEvent) intent.getSerializableExtra("KEY_DATA_SERIALIZABLE");
        patient = (Patient) intent.getSerializableExtra("patient");
        canSelectPatient = intent.getBooleanExtra("isCanSelectPatient", true);
        clearTop = intent.getStringExtra("clearTopAcitivity");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_appoint_activity_appointsubmit);
        mHintView.getActionBar().setTitle(getString(R.string.ngr_appoint_appointsubmit_transfer));
        // The time below prefers the source's start time and falls back to its work date; a value
        // of 16 or more characters keeps only its first 16, so a 19-character value with seconds
        // loses its last 3, while shorter or null values are shown as they are.
        AppointSource source = event.admissionNumSource;
        ((TextView) findViewById(R.id.tv_doctor)).setText(event.admissionDoctor == null ? "" : event.admissionDoctor.getName());
        ((TextView) findViewById(R.id.tv_depart)).setText(source.getAppointDepartName());
        // the source's start holds its day: "yyyy-MM-dd HH:mm"
        String start = source.getStartTime() == null ? source.getWorkDate() : source.getStartTime();
        ((TextView) findViewById(R.id.tv_time)).setText(start == null || start.length() < 16 ? start : start.substring(0, 16));
        // Shows the preset patient's name, or the choose-patient prompt when none was passed.
        showPatient();
        setClickableItems(R.id.tv_patient, R.id.btn_submit);
        // Registered after the views exist because onEventMainThread writes to the patient row.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Receives every Patient posted on the default bus while registered, on the main thread by
     * this EventBus's method naming, and replaces any preset patient.
     */
    public void onEventMainThread(Patient picked) {
        patient = picked;
        showPatient();
    }

    private void showPatient() {
        ((TextView) findViewById(R.id.tv_patient)).setText(patient == null ? getString(R.string.ngr_appoint_choosepatient_transfer) : patient.getPatientName());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_patient) {
            // When selection is off the tap is ignored and the intent's patient is kept.
            if (canSelectPatient) {
                ARouter.getInstance().build("/transfer/selectpatient").navigation(this);
            }
        } else if (v.getId() == R.id.btn_submit) {
            // Guards submit, which reads patient for several of the fields it copies.
            if (patient == null) {
                ToastUtil.show(getString(R.string.ngr_appoint_choosepatient_transfer), Toast.LENGTH_SHORT);
                return;
            }
            submit();
        }
    }

    private void submit() {
        AppointSource source = event.admissionNumSource;
        // Patient fields identify who is booked, the logged-in doctor's id and organ fill
        // appointUser and appointOragn as strings, and the remaining fields are copied from the
        // chosen source.
        AppointRecord record = new AppointRecord();
        record.setMpiid(patient.getMpiId());
        record.setPatientName(patient.getPatientName());
        record.setCertId(patient.certificate);
        record.setLinkTel(patient.getMobile());
        record.setAppointUser(String.valueOf(AppSession.doctor.doctorId));
        record.setAppointOragn(String.valueOf(AppSession.doctor.getOrgan()));
        record.setAppointSourceId(source.getAppointSourceId());
        record.setOrganId(source.getOrganId());
        // The source's depart code goes into the record's depart id.
        record.setAppointDepartId(source.getAppointDepartCode());
        record.setAppointDepartName(source.getAppointDepartName());
        record.setDoctorId(source.getDoctorId());
        record.setWorkDate(source.getWorkDate());
        record.setWorkType(source.getWorkType());
        record.setSourceType(source.getSourceType());
        record.setSourceLevel(source.getSourceLevel());
        record.setStartTime(source.getStartTime());
        record.setEndTime(source.getEndTime());
        record.setOrderNum(source.getOrderNum());
        // The source price becomes the clinic price.
        record.setClinicPrice(source.getPrice());
        AddAppointRecordNew request = new AddAppointRecordNew();
        request.add(record);
        // Only success refreshes the lists and leaves; on failure the server message is shown and
        // the screen stays, so the doctor can submit again.
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback<Serializable>() {
            @Override
            public void onSuccess(Serializable response) {
                ToastUtil.show(getString(R.string.ngr_appoint_appointsuccess_transfer), Toast.LENGTH_SHORT);
                // the appointment lists load the new record
                EventBus.getDefault().post(new RefreshAppointListEvent());
                backToStart();
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int code, String msg) {
                ToastUtil.show(msg, Toast.LENGTH_SHORT);
            }
        });
    }

    private void backToStart() {
        // Without a return screen the activity just finishes and goes back to whatever started it.
        if (clearTop != null) {
            Intent intent = new Intent();
            intent.setClassName(this, clearTop);
            intent.putExtra("ngr_flag_clear_top", true);
            // the follow-up chat keeps itself open for its own session only
            intent.putExtra("userId", getIntent().getStringExtra("userId"));
            // CLEAR_TOP with SINGLE_TOP reuses a running instance of the target, closing the
            // activities above it, and delivers this intent through onNewIntent instead of
            // recreating it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        // Finishes in both cases.
        finish();
    }
}
