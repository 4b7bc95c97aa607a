/*
 * Has no layout of its own and only chains two screens for the "patient" extra. It registers on
 * the default EventBus, then subscribes to doctor selections on AppEventBus until it is destroyed.
 * Last, it opens the selection screen with KEY_DATA_INTEGER 1. Each selected doctor opens a
 * transfer application with that doctor and the patient. The activity finishes on CloseBridgeEvent
 * or SelectDoctorDestroyModel.
 */
package com.syteza.ngaridoctor.transfer;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.event.SelectDoctorDestroyModel;
import com.syteza.ngaridoctor.eventbus.AppEventBus;
import com.syteza.ngaridoctor.events.listener.DoctorSelectListener;
import com.trello.rxlifecycle2.android.ActivityEvent;

import de.greenrobot.event.EventBus;

import eh.entity.base.Doctor;
import eh.entity.mpi.Patient;

/**
 * A bridge that chains doctor selection and the transfer application for the patient passed in.
 * It closes when the application is sent (CloseBridgeEvent) or the doctor selection is left.
 */
@Route(path = "/transfer/createtransferbridge")
public class CreateTransferBridgeActivity extends SysFragmentActivity {

    /**
     * Posted when the transfer application was sent.
     */
    public static class CloseBridgeEvent {
    }

    private Patient patient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes before any navigation so events posted by later screens reach this
        // bridge; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        patient = (Patient) getIntent().getSerializableExtra("patient");
        // The subscription is bound to DESTROY, so it ends with the activity; every selection
        // heard until then opens another application page.
        AppEventBus.getInstance().subscribe(DoctorSelectListener.class, new DoctorSelectListener() {
            @Override
            public void onDoctorSelected(Doctor doctor) {
                ARouter.getInstance().build("/transfer/transferapplication")
                        .withSerializable("doctor", doctor)
                        .withSerializable("patient", patient)
                        .navigation(getActivity());
            }
        }, bindUntilEvent(ActivityEvent.DESTROY));
        // The selection screen is opened only after the subscription exists, so its choice cannot
        // be missed.
        ARouter.getInstance().build("/select/main").withInt("KEY_DATA_INTEGER", 1).navigation(getActivity());
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The default EventBus finds this handler by its onEventMainThread name and runs it on the
     * main thread.
     */
    public void onEventMainThread(CloseBridgeEvent event) {
        finish();
    }

    /**
     * Leaving the doctor selection ends the bridge too, so no empty bridge screen stays behind.
     */
    public void onEventMainThread(SelectDoctorDestroyModel event) {
        finish();
    }
}
