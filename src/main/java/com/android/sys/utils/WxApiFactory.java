/*
 * Creates a new WeChat SDK API object on each call from the application context, passing
 * Config.clinicHost as the app id.
 */
package com.android.sys.utils;

import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.Config;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信接口，appId 为服务器配置下发的分享 appKey。
 */
public class WxApiFactory {

    public static IWXAPI createWxApi() {
        return WXAPIFactory.createWXAPI(AppBootstrap.getInstance().getAppContext(), Config.clinicHost);
    }
}
