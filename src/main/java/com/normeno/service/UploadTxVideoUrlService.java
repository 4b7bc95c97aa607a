/*
 * Finds a recording in Tencent Cloud VOD by stream ID and, once one exists, sends its media URL to
 * the consult backend. onStartCommand stores the IDs and calls scheduleQuery, whose delayed tick
 * runs queryVideoUrl. An empty search schedules the next tick, a hit passes the first URL to
 * uploadVideoUrl, and the paths that end polling all go through disposeAndStop. The IDs,
 * retryCount and the latest timer handle are instance state, so a second start request replaces
 * the IDs that any pending tick will use.
 */
package com.normeno.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.syteza.ngaridoctor.http.response.ResponseWraper;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.android.sys.utils.JsonUtils;
import com.lidroid.xutils.util.LogUtils;
import com.normeno.consult.ConsultVideoApi;
import com.tencentcloudapi.vod.v20180717.VodClient;
import com.tencentcloudapi.vod.v20180717.models.SearchMediaRequest;
import com.tencentcloudapi.vod.v20180717.models.SearchMediaResponse;
import com.tencentcloudapi.common.Credential;
import com.tencentcloudapi.common.exception.TencentCloudSDKException;
import com.tencentcloudapi.common.profile.ClientProfile;
import com.tencentcloudapi.common.profile.HttpProfile;
import com.welveno.http.HttpClient;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

/**
 * Polls for the recorded media URL of streamId every 6 seconds and saves it against consultId. The
 * service stops itself once the save completes or fails, an SDK call fails or its answer can't be
 * read, or retries run out.
 */
public class UploadTxVideoUrlService extends Service {

    private int consultId;
    private String streamId;
    private int retryCount;
    private Disposable disposable;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.i("UploadTxVideoUrlService onStartCommand = " + startId);
        // The default result from super lets the system restart the service with a null intent
        // after it is killed, and that case schedules nothing. retryCount is not reset here, so a
        // later start continues the count.
        if (intent != null) {
            // A missing consultId extra becomes -1, and that value is still sent with the URL.
            consultId = intent.getIntExtra("consultId", -1);
            streamId = intent.getStringExtra("streamId");
            scheduleQuery();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void queryVideoUrl() {
        LogUtils.i("UploadTxVideoUrlService getVideoUrl ");
        try {

            // 实例化一个认证对象，入参需要传入腾讯云账户secretId，secretKey,此处还需注意密钥对的保密
            Credential cred = new Credential("YOUR_SECRET_ID", "YOUR_SECRET_KEY");
            // 实例化一个http选项
            HttpProfile httpProfile = new HttpProfile();
            // The host can be set with the ngr.vod.endpoint system property; without it, the
            // default VOD API host is used.
            httpProfile.setEndpoint(System.getProperty("ngr.vod.endpoint", "vod.tencentcloudapi.com"));
            // 实例化一个client选项
            ClientProfile clientProfile = new ClientProfile();
            clientProfile.setHttpProfile(httpProfile);
            // 实例化要请求产品的client对象

            VodClient client = new VodClient(cred, "", clientProfile);


            // streamId goes into the JSON text as a quoted, escaped string.
            String params = "{\"StreamId\":" + JsonUtils.toJson(streamId) + "}";
            SearchMediaRequest req = SearchMediaRequest.fromJsonString(params, SearchMediaRequest.class);

            // This call blocks. It runs on the RxJava computation thread that delay() delivers on,
            // not on the main thread.
            SearchMediaResponse resp = client.SearchMedia(req);

            if (resp.getMediaInfoSet().length == 0) {
                LogUtils.i("UploadTxVideoUrlService getVideoUrl retryCount = " + retryCount);
                // Retries happen while retryCount is 0 to 19, so at most 21 searches run, the last
                // about 21 × 6 = 126 seconds after the start.
                if (retryCount < 20) {
                    retryCount++;
                    scheduleQuery();
                } else {
                    disposeAndStop();
                }
            } else {
                // Only the first match is used, even when the search returns several.
                final String mediaUrl = resp.getMediaInfoSet()[0].getBasicInfo().getMediaUrl();
                LogUtils.i("UploadTxVideoUrlService getMediaUrl = " + mediaUrl);
                uploadVideoUrl(mediaUrl);
            }
        } catch (TencentCloudSDKException | RuntimeException e) {
            // Any SDK error, or an answer that can't be read (no media set), ends polling
            // immediately, with no retry.
            disposeAndStop();
        }
    }

    private void uploadVideoUrl(final String mediaUrl) {
        // Both success and error stop the service. The Boolean in the response is not checked, and
        // a failed save is not retried.
        HttpClient.getInstance().create(ConsultVideoApi.class).saveConsultVideoUrl(consultId, mediaUrl).subscribe(new ResponseObserver<ResponseWraper<Boolean>>() {
            @Override
            public void onNext(ResponseWraper<Boolean> o) {
                disposeAndStop();
            }

            @Override
            public void onError(Throwable e) {
                disposeAndStop();
            }
        });
    }

    private void scheduleQuery() {
        // doOnSubscribe stores this timer's handle so disposeAndStop can cancel a tick that hasn't
        // fired yet; each call replaces the stored handle.
        Observable.just(1).delay(6, TimeUnit.SECONDS).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable d) throws Exception {
                disposable = d;
            }
        }).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                queryVideoUrl();
            }
        });

    }

    private void disposeAndStop() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // stopSelf() without a start ID stops the service even if newer start requests have
        // arrived.
        stopSelf();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Null, because the service is only started, never bound.
        return null;
    }
}
