/*
 * Starts the application flow. onCreate registers this activity on the default EventBus and
 * subscribes a doctor-select listener on the app bus until the activity is destroyed. Only then
 * does it open the doctor picker. A picked doctor opens the transfer application as an in-hospital
 * transfer. The activity stays until a CloseBridgeEvent arrives, and onDestroy unregisters it from
 * EventBus again.
 */
package com.syteza.ngaridoctor.hospitalappointment;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.eventbus.AppEventBus;
import com.syteza.ngaridoctor.events.listener.DoctorSelectListener;
import com.syteza.ngaridoctor.transfer.CreateTransferBridgeActivity;
import com.trello.rxlifecycle2.android.ActivityEvent;

import de.greenrobot.event.EventBus;

import eh.entity.base.Doctor;

/**
 * Applies for an in-patient appointment: a doctor is picked, then the transfer application opens as
 * an in-hospital transfer (transferType 2). Closes when the application is sent.
 */
@Route(path = "/hosappoint/hosappointapply")
public class HosAppointApplicationActivity extends SysFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // The subscription is bound to the activity's DESTROY event, so a doctor picked after this
        // screen is gone opens nothing.
        AppEventBus.getInstance().subscribe(DoctorSelectListener.class, new DoctorSelectListener() {
            @Override
            public void onDoctorSelected(Doctor doctor) {
                ARouter.getInstance().build("/transfer/transferapplication").withInt("transferType", 2)
                        .withSerializable("doctor", doctor).navigation(getActivity());
            }
        }, bindUntilEvent(ActivityEvent.DESTROY));
        // The picker opens only after the listener is subscribed, so a pick cannot arrive before
        // anyone listens.
        ARouter.getInstance().build("/select/main").withInt("KEY_DATA_INTEGER", 1).navigation(getActivity());
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus finds this handler by its onEventMainThread name and delivers the event on the main
     * thread.
     */
    public void onEventMainThread(CreateTransferBridgeActivity.CloseBridgeEvent event) {
        finish();
    }
}
