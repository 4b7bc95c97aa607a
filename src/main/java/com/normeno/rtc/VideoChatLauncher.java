/*
 * Asks the consult RPC service for a signature for the logged-in doctor's loginId, then routes to
 * the /videochat/xikang room screen with the room, the user and the returned signature values. The
 * request runs on the schedulers that RxTransformers supplies, and its outcome arrives in a
 * ResponseObserver. A failed request only shows a short toast and opens nothing.
 */
package com.normeno.rtc;

import android.app.Activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.ToastUtil;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.ConsultRpcApi;
import com.syteza.ngaridoctor.http.response.UseridSignBean;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.welveno.http.HttpClient;
import com.xikang.xksocket.bean.VideoInfoBean;

/**
 * Takes the doctor into the room a peer device opened: fetches the doctor's signature, then opens
 * the room screen.
 */
public class VideoChatLauncher {
    /**
     * The screen the room route is navigated from.
     */
    private final Activity activity;

    public VideoChatLauncher(Activity activity) {
        this.activity = activity;
    }

    /**
     * The room id of videoInfo is read only after the signature arrives and is parsed with
     * Integer.parseInt, so it must be a decimal integer string; for example "1234" becomes room
     * 1234.
     */
    public void launchVideoChat(final VideoInfoBean videoInfo) {
        HttpClient.getInstance().create(ConsultRpcApi.class).userIdSgin(AppSession.doctor.loginId)
                .compose(RxTransformers.<UseridSignBean>applySchedulers())
                .subscribe(new ResponseObserver<UseridSignBean>() {
                    @Override
                    public void onNext(UseridSignBean result) {
                        // A missing appId becomes sdkAppId 0; a present one must parse as an int.
                        ARouter.getInstance().build("/videochat/xikang")
                                .withInt("roomId", Integer.parseInt(videoInfo.getRoomId()))
                                .withString("userId", AppSession.doctor.loginId)
                                .withInt("sdkAppId", result.appId != null ? Integer.parseInt(result.appId) : 0)
                                .withString("userSig", result.userSig)
                                .withString("privateMapKey", "")
                                .navigation(activity);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.show("进入房间失败", 1000);
                    }
                });
    }
}
