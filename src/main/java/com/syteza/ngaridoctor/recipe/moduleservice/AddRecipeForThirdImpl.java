/*
 * Registered on the router, this first sends the patient to the server with the current doctor's
 * id, and only then opens AddRecipeActivity. The request runs on the io scheduler and its result
 * is observed on the main thread. On error, the failure message is pushed to the caller's
 * Subscriber. init does nothing.
 */
package com.syteza.ngaridoctor.recipe.moduleservice;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.recipe.AddRecipeActivity;
import com.syteza.ngaridoctor.recipe.request.RecipeRequestApi;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.welveno.http.HttpClient;

import eh.entity.mpi.Patient;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Subscriber;

@Route(path = "/recipe/addrecipeforthird")
public class AddRecipeForThirdImpl implements AddRecipeForThird {
    @Override
    public void startActivity(final Activity activity, final Patient patient, final boolean showPatient, final boolean editable, final Subscriber<String> callback) {
        // Copies idcard into certificate only when idcard is non-empty, changing the caller's
        // Patient object before it is sent.
        if (!StringUtils.isEmpty(patient.idcard)) {
            patient.certificate = patient.idcard;
        }
        HttpClient.getInstance().create(RecipeRequestApi.class)
                .getOrUpdatePatient(patient, AppSession.doctor.doctorId, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Patient>() {
                    @Override
                    public void onNext(Patient patient) {
                        // Opens the screen with the patient returned by the server, not the
                        // argument, passing showPatient and editable through unchanged.
                        AddRecipeActivity.openAddRecipe(activity, patient, showPatient, editable);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The callback receives the error message as a single item, then
                        // completion. It is never called on success.
                        Flowable.just(e.getMessage()).subscribe(callback);
                    }
                });
    }

    @Override
    public void init(Context context) {

    }
}
