/*
 * Shows the same introduction page for a doctor given only by id. The parent's onCreate sets the
 * layout, then this one fetches the doctor while a loading dialog shows and passes the result to
 * showDoctor.
 */
package com.syteza.ngaridoctor.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.LoadingDialog;
import com.syteza.ngaridoctor.http.request.MainHttpService;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import eh.entity.base.Doctor;

/**
 * Introduction page of the doctor with the "doctorId" extra, loaded from the server.
 */
@Route(path = "/user/doctorintroduce")
public class DoctorIntroduceActivity extends DoctorIntroduce2Activity {

    public static void start(Activity activity, Integer doctorId) {
        // Unboxing a null doctorId throws NullPointerException.
        activity.startActivity(new Intent(activity, DoctorIntroduceActivity.class).putExtra("doctorId", doctorId.intValue()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoadingDialog.show(this);
        // A missing extra requests doctor id 0; bindUntilEvent(DESTROY) ties the request to the
        // activity's lifetime, so the result is not delivered after the activity is destroyed.
        HttpClient.getInstance().create(MainHttpService.class).getByDoctorIdInUnLogin(getIntent().getIntExtra("doctorId", 0))
                .compose(RxTransformers.<Doctor>bindLifecycle(this.<Doctor>bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<Doctor>() {
                    @Override
                    public void onNext(Doctor doctor) {
                        LoadingDialog.dismiss();
                        showDoctor(doctor);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The dialog is dismissed on both paths, here before ResponseObserver's
                        // own error handling runs.
                        LoadingDialog.dismiss();
                        super.onError(e);
                    }
                });
    }
}
