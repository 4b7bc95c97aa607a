/*
 * Hosts TransferChooseDateFragment for picking a visit time during a transfer and passes the
 * choice on to TransferApplicationActivity. onCreate reads the doctor, patient, transfer record,
 * doctor list and diagnosis from the launching intent. It then subscribes to AppointSourceListener
 * on AppEventBus until the activity is destroyed. When a source is selected, startApplication
 * copies those values, plus the chosen start time and the source event, into a new intent.
 */
package com.syteza.ngaridoctor.transfer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.event.AppointSourceEvent;
import com.syteza.ngaridoctor.event.TouchEvent;
import com.syteza.ngaridoctor.events.listener.AppointSourceListener;
import com.syteza.ngaridoctor.eventbus.AppEventBus;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;

import eh.entity.base.Doctor;
import eh.entity.cdr.Otherdoc;
import eh.entity.mpi.Patient;
import eh.entity.mpi.TransferPatient;

import java.io.Serializable;
import java.util.List;

/**
 * 转诊选择就诊时间
 */
@Route(path = "/transfer/choosetransferdate")
public class TransferChooseDateActivity extends SysFragmentActivity {

    private TransferPatient transferPatient;
    private String clearTopClassName;
    private Doctor doctor = null;
    private Patient patient = null;

    private String classCode;
    private String zhenduan;
    private List<Otherdoc> docList=null;
    private int dataInt = Integer.valueOf(1);

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is first posted to the default EventBus as a TouchEvent and then dispatched
        // normally, so subscribers see it even when a child view consumes it.
        EventBus.getDefault().post(new TouchEvent(ev));
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        doctor = readDoctor();
        Intent intent = getIntent();
        patient = (Patient) intent.getSerializableExtra("patient");
        clearTopClassName = intent.getStringExtra("clearTopClassName");
        transferPatient = (TransferPatient) intent
                .getSerializableExtra("transferandpatient");
        docList = (List<Otherdoc>)intent.getSerializableExtra("docList");

        classCode=intent.getStringExtra("classCode");
        zhenduan=intent.getStringExtra("zhenduan");

        dataInt = intent.getIntExtra("KEY_DATA_INTEGER",1);

        // Because the subscription is bound to DESTROY, selections stop reaching startApplication
        // once the activity is destroyed.
        AppEventBus.getInstance().subscribe(AppointSourceListener.class,new AppointSourceListener() {
            @Override
            public void onAppointSourceSelected(AppointSourceEvent appointSourceEvent) {
                startApplication(appointSourceEvent);
            }
        }, bindUntilEvent(ActivityEvent.DESTROY));
    }

    /**
     * The "doctor" extra takes priority over "KEY_DATA_SERIALIZABLE"; the result is null when
     * neither holds a Doctor.
     */
    private Doctor readDoctor() {
        Intent intent = getActivity().getIntent();

        Doctor doctor = (Doctor) intent.getSerializableExtra("doctor");
        Doctor d = (Doctor) intent
                .getSerializableExtra("KEY_DATA_SERIALIZABLE");
        if (doctor != null) {
            return doctor;
        } else if (d != null) {
            return d;
        }
        return null;
    }

    public void startApplication(AppointSourceEvent appointSourceEvent){
        Intent intent = new Intent(getActivity(), TransferApplicationActivity.class);
        intent.putExtra("time",appointSourceEvent.admissionNumSource.getStartTime());
        intent.putExtra("doctor", doctor);
        // isTransBack is forwarded from this activity's own intent and is false when absent.
        boolean isTransBack = this.getActivity().getIntent().getBooleanExtra("isTransBack", false);
        intent.putExtra("isTransBack", isTransBack);
        // Only values that are non-null are forwarded.
        if (docList!=null)
            intent.putExtra("docList",(Serializable) docList);
        if (transferPatient!=null)
            intent.putExtra("transferandpatient", transferPatient);
        if(patient!=null)
            intent.putExtra("patient", patient);
        intent.putExtra("clinictype",0);
        // For a cloud source whose doctor id is 0, the logged-in doctor's id is written into the
        // event before it is attached below, so the next screen receives it.
        if (appointSourceEvent.isCloud&&appointSourceEvent.inDoctorSource.getDoctorId()==0)
            appointSourceEvent.inDoctorSource.setDoctorId(Integer.parseInt(AppSession.doctorId));//适应云门诊
        // The diagnosis and its classCode go along only when the diagnosis is non-empty and not
        // "未确诊".
        if (!StringUtils.isEmpty(zhenduan)&&!zhenduan.equals("未确诊")) {
            intent.putExtra("zhenduan", zhenduan);
            intent.putExtra("classCode", classCode);
        }
        intent.putExtra("KEY_DATA_SERIALIZABLE", appointSourceEvent);

        startActivity(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }
    @Override
    public Fragment initRootFragment() {
        return new TransferChooseDateFragment();
    }
}
