/*
 * Switches the logged-in doctor's GP consultation online status with two chained server calls.
 * changeGpConsultSetting fetches the doctor's current ConsultSet, and onNext hands it to
 * updateConsultSetting. That method changes only onLineStatus and saves the whole object back, so
 * other fields keep the server's values. Both requests are composed with
 * RxTransformers.applySchedulers. The caller's subscriber hears only from the two onError
 * handlers; a successful save just writes a debug log.
 */
package com.syteza.ngaridoctor.settings;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.settings.http.ConsultSetApi;
import com.syteza.ngaridoctor.settings.moduleServiceimpl.RequestSettingsService;
import com.lidroid.xutils.util.LogUtils;
import com.welveno.http.HttpClient;

import eh.entity.bus.ConsultSet;

import io.reactivex.Flowable;

/**
 * ARouter registers this class under the path so callers can obtain it as a RequestSettingsService
 * without referencing the class directly.
 */
@Route(path = "/settings/requestsettingsservice")
public class RequestSettingsFromTrd implements RequestSettingsService {
    /**
     * There is no state to prepare, since each call reads the doctor from AppSession.
     */
    @Override
    public void init(Context context) {

    }

    //设置GP咨询开关
    @Override
    public void changeGpConsultSetting(final boolean onLine, final org.reactivestreams.Subscriber<String> subscriber) {

        // Reads the doctor id from the static AppSession.doctor, which must be set before this
        // call.
        HttpClient.getInstance().create(ConsultSetApi.class).getConsultSet(AppSession.doctor.getDoctorId())
                .compose(RxTransformers.applySchedulers())
                .subscribe(new ResponseObserver<ConsultSet>() {
                    @Override
                    public void onNext(ConsultSet value) {
                        updateConsultSetting(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                       // The error message is wrapped in a one-item Flowable, so the subscriber
                       // gets onNext with the message text followed by onComplete, not onError.
                       Flowable.just(e.getMessage()).subscribe(subscriber);
                    }
                    /**
                     * 更新配置
                     * @param mConsultSet
                     */
                    public void updateConsultSetting(ConsultSet mConsultSet) {
                        // Maps true to 1 and false to 0.
                        mConsultSet.setOnLineStatus(onLine ? 1 : 0);
                        HttpClient.getInstance()
                                .create(ConsultSetApi.class).saveConsultSet(mConsultSet)
                                .compose(RxTransformers.applySchedulers())
                                .subscribe(new ResponseObserver<String>() {
                                    @Override
                                    public void onNext(String value) {
                                       logSaveSuccess(value);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Flowable.just(e.getMessage()).subscribe(subscriber);
                                    }

                                    /**
                                     * 保存成功
                                     * @param response
                                     */
                                    public void logSaveSuccess(String response) {
                                        // The server's response string is not inspected; reaching
                                        // onNext is treated as success.
                                        LogUtils.d("Set gpconsultation success");
                                    }
                                });
                    }
                });
    }
}
