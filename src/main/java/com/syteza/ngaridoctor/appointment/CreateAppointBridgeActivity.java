/*
 * Runs the create-appointment flow for a patient passed in the intent. It opens doctor selection,
 * then appointment source selection for the chosen doctor, then the submit screen, with each step
 * relayed through AppEventBus listeners that last until the activity is destroyed. It finishes the
 * second time it resumes or when a SelectDoctorDestroyModel event arrives.
 */
package com.syteza.ngaridoctor.appointment;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.eventbus.AppEventBus;
import com.syteza.ngaridoctor.events.listener.AppointSourceListener;
import com.syteza.ngaridoctor.events.listener.DoctorSelectListener;
import com.syteza.ngaridoctor.event.AppointSourceEvent;
import com.syteza.ngaridoctor.event.SelectDoctorDestroyModel;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;

import eh.entity.base.Doctor;
import eh.entity.mpi.Patient;

@Route(path = "/appoint/createappointbridge")
public class CreateAppointBridgeActivity extends SysFragmentActivity {
    private Patient patient;
    private boolean firstResume = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.ngr_appoint_activity_createtransfer_transferparent);
        EventBus.getDefault().register(this);
        // Both listeners read the patient field when they fire, so it only has to be set before a
        // selection comes back.
        AppEventBus.getInstance().subscribe(DoctorSelectListener.class, new DoctorSelectListener() {
            @Override
            public void onDoctorSelected(final Doctor doctor) {
                ARouter.getInstance().build("/select/appointsource")
                        .withSerializable("KEY_DATA_SERIALIZABLE", doctor)
                        .withInt("KEY_DATA_INTEGER", Integer.valueOf(4))
                        .withSerializable("patient", patient)
                        .navigation(getActivity());
            }
        }, bindUntilEvent(ActivityEvent.DESTROY));
        AppEventBus.getInstance().subscribe(AppointSourceListener.class, new AppointSourceListener() {
            @Override
            public void onAppointSourceSelected(AppointSourceEvent event) {
                openAppointSubmit(event);
            }
        }, bindUntilEvent(ActivityEvent.DESTROY));
        // Read after subscribing but before doctor selection opens, so the listeners see it.
        patient = (Patient) getIntent().getSerializableExtra("patient");
        ARouter.getInstance().build("/select/main")
                .withInt("KEY_DATA_INTEGER", Integer.valueOf(4))
                .navigation(getActivity());

    }

    public void openAppointSubmit(AppointSourceEvent event) {
        // The submit screen gets this class name under clearTopAcitivity, the chosen source event
        // and this flow's patient, with isCanSelectPatient set to false.
        ARouter.getInstance().build("/appoint/appointsubmit")
                .withString("clearTopAcitivity", CreateAppointBridgeActivity.class.getName())
                .withSerializable("KEY_DATA_SERIALIZABLE", event)
                .withBoolean("isCanSelectPatient", false)
                .withSerializable("patient", patient)
                .navigation(getActivity());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume follows onCreate; any later one means a screen opened by the flow has
        // returned here, so the bridge closes.
        if (firstResume) {
            firstResume = false;
        } else {
            finish();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(SelectDoctorDestroyModel bean) {
        finish();
    }

}
