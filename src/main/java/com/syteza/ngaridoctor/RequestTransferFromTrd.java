/*
 * Routes the patient to the transfer application screen through ARouter and then signals the
 * caller's subscriber; init does nothing, so the service needs no setup before startActivity.
 */
package com.syteza.ngaridoctor;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.ngaridoctor.moduleservice.RequestTransferService;

import eh.entity.mpi.Patient;

import org.reactivestreams.Subscriber;

/**
 * Lets another module open the transfer application for a patient; the subscriber completes once it is open.
 */
@Route(path = "/appoint/requesttransferservice")
public class RequestTransferFromTrd implements RequestTransferService {

    @Override
    public void init(Context context) {
    }

    @Override
    public void startActivity(Activity activity, Patient patient, Subscriber<String> subObserver) {
        ARouter.getInstance().build("/transfer/transferapplication")
                .withSerializable("patient", patient)
                .navigation(activity);
        // onComplete is called right after navigation is requested, not when the screen closes; no
        // value is emitted, and a null subscriber is skipped.
        if (subObserver != null) {
            subObserver.onComplete();
        }
    }
}
