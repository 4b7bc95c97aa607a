/*
 * Opens the examination main screen for the logged-in doctor after checking the
 * checkLabPermissions flag in the doctor's consult settings, and shows a toast instead when the
 * flag is false. The check runs asynchronously, bound to the given activity until DESTROY, and an
 * error from the request opens the screen anyway.
 */
package com.syteza.ngaridoctor.publicmodule;

import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastHolder;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.ConsultRpcApi;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import eh.entity.bus.ConsultSet;

public class ExamNavigator {


    public static void checkPermissionAndOpen(final SysFragmentActivity activity){
        HttpClient.getInstance().create(ConsultRpcApi.class).getBeanByDoctorId(AppSession.doctor.doctorId).compose(RxTransformers.bindLifecycle(activity.bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver(){

                    @Override
                    public void onNext(Object response) {
                        handleConsultSet((ConsultSet) response);
                    }

                    public void handleConsultSet(ConsultSet set) {
                        if (set.checkLabPermissions){
                            openExamMain(activity);
                        }else {
                            ToastHolder.ToastUtil.show("您当前没有处置该业务的权限，如有需要请联系客服。");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        openExamMain(activity);
                    }
                });
    }

    /**
     * Routes by path through ARouter, using the passed context for navigation.
     */
    private static void openExamMain(Context context){
        ARouter.getInstance().build("/examine/main").navigation(context);
    }
}
