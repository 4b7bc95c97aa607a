/*
 * Runs an ARouter service that starts a consultation request for a patient handed in by another
 * module. startActivity registers or updates the patient on the server under the signed-in doctor,
 * then opens ConsultationRequestActivity through launchFromSdk. Failures reach the caller only as
 * one error text through the given Subscriber.
 */
package com.syteza.ngaridoctor.consultation;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.consultation.http.ConsultationApi;
import com.syteza.ngaridoctor.consultation.moduleservice.RequestMeetClinicFromTrdService;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.welveno.http.HttpClient;

import eh.entity.mpi.Patient;

import io.reactivex.Flowable;

import org.reactivestreams.Subscriber;

/**
 *@description：第三方的发起咨询
 */
@Route(path = "/consult/request_meetclinic_from_trd_service")
public class RequestMeetClinicFromTrd implements RequestMeetClinicFromTrdService{

    /**
     * No setup is needed, so initialisation does nothing.
     */
    @Override
    public void init(Context context){

    }

    @Override
    public void startActivity(final Activity activity, Patient patient, final Subscriber<String> callback){
        // A non-empty idcard is copied into certificate before the patient is sent.
        if(!StringUtils.isEmpty(patient.idcard)){
            patient.certificate = patient.idcard;
        }

        // applySchedulers is used with no lifecycle binding, so the result is handled even if the
        // calling activity has gone.
        HttpClient.getInstance() //
                .create(ConsultationApi.class)//
                .fetchOrUpdatePatient(patient, AppSession.doctor.doctorId.intValue(), 1)//
                .compose(RxTransformers.applySchedulers())//
                .subscribe(new ResponseObserver(){
                    @Override
                    public void onNext(Object patient){
                        handlePatient((Patient) patient);
                    }

                    @Override
                    public void onError(Throwable e){
                        // The caller receives the exception message, or its toString() when the
                        // message is null, as a single item.
                        Flowable.just(e.getMessage() != null ? e.getMessage() : e.toString()).subscribe(callback);
                    }

                    public void handlePatient(Patient patient){
                        // On success the callback is not called; the server's Patient is opened
                        // with -1, 1 and true passed to launchFromSdk.
                        ConsultationRequestActivity.launchFromSdk(activity, -1, patient, 1, true);

                    }
                });

    }

}
