/*
 * Registered with ARouter under the path in its @Route, it sends a patient to the server through
 * getOrUpdatePatient for the logged-in doctor. On success it opens hospital selection for
 * examinations with the patient the server returns. The request runs on the IO scheduler and its
 * result is handled on the main thread. The caller's subscriber is used only to report an error
 * message.
 */
package com.syteza.ngaridoctor.examine;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.examine.moduleservice.RequestExamineFromTrdService;
import com.syteza.ngaridoctor.examine.request.ExamService;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.welveno.http.HttpClient;

import org.reactivestreams.Subscriber;

import eh.entity.mpi.Patient;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

@Route(path = "/examine/request_examine_from_trd_service")
public class RequestExamineFromTrd implements RequestExamineFromTrdService {

    @Override
    public void init(Context context) {

    }

    @Override
    public void startActivity(final Activity activity, Patient patient, final Subscriber<String> subscriber) {
        // A non-empty idcard is copied into certificate on the caller's own Patient object before
        // it is sent.
        if (!StringUtils.isEmpty(patient.idcard)) {
            patient.certificate = patient.idcard;
        }
        HttpClient
                .getInstance()
                .create(ExamService.class)
                .getOrUpdatePatient(patient, AppSession.doctor.doctorId, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver() {
                    @Override
                    public void onNext(Object o) {
                        handlePatient((Patient) o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Wraps the error text, or the throwable's string form when it has no
                        // message, in a one-item Flowable, so the subscriber receives that string
                        // and then completion.
                        Flowable.just(e.getMessage() != null ? e.getMessage() : String.valueOf(e)).subscribe(subscriber);
                    }

                    public void handlePatient(Patient patient) {
                        SelectHospistalExaminationActivity.start(activity, patient, null);
                    }
                });
    }
}
