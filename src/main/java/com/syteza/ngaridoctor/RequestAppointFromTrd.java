package com.syteza.ngaridoctor;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.ngaridoctor.moduleservice.RequestAppointService;

import eh.entity.mpi.Patient;

import org.reactivestreams.Subscriber;

/**
 * Lets another module open the appointment chain (doctor, source, submit) for a patient; the subscriber completes once it is open.
 */
@Route(path = "/appoint/requestappointservice")
public class RequestAppointFromTrd implements RequestAppointService {

    @Override
    public void init(Context context) {
    }

    @Override
    public void startActivity(Activity activity, Patient patient, Subscriber<String> subObserver) {
        ARouter.getInstance().build("/appoint/createappointbridge")
                .withSerializable("patient", patient)
                .navigation(activity);
        if (subObserver != null) {
            subObserver.onComplete();
        }
    }
}
