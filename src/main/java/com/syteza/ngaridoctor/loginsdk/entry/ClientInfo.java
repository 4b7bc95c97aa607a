/*
 * Builds the device and app description that is serialized and sent with login, filling every
 * field once in the constructor. Field initializers run first, so the device token is read from
 * the app context before the constructor body starts. The constructor then picks an entrance
 * string and push credentials from the current AppKey, or from manifest meta-data when no key is
 * set, and finally records OS, app version, screen size, manufacturer, WiFi, network and carrier.
 * Each new instance repeats all of these lookups.
 */
package com.syteza.ngaridoctor.loginsdk.entry;

import com.android.sys.DevelopmentEnvironment;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.DensityUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.utils.EnvironmentConfig;
import com.syteza.ngaridoctor.utils.MetaDataUtils;

import java.io.Serializable;

/**
 * 客户端设备信息，包括手机分辨率、os等
 */
public class ClientInfo implements Serializable {
    public String version;//操作系统版本
    public String appver;//APP版本
    public String os = "Android";
    public int width;
    public int height;
    public String company;//生产商
    public String wifi;//WIFI名
    public String provider;//运营商
    public String networkStatus;
    public String appid = "ngari-doctor";
    /**
     * Evaluated at construction, so AppBootstrap must already hold an app context before any
     * ClientInfo is created.
     */
    public String token = AppUtils.getDeviceToken(AppBootstrap.getInstance().getAppContext());
    public String clientType = "";//客户端类型，第三方App为APP_SDK

    public String entrance;//入口，格式：OS@Name@当前域ID
    public String miPushAppId = "";
    public String miPushAppKey = "";
    public String hwPushAppId ="";

    public ClientInfo() {
        // This local shadows the field; the field keeps its default of "ngari-doctor" unless the
        // NGR_APPID meta-data is non-empty, and later branches read the field through this.appid.
        String appid = MetaDataUtils.getMetaData(AppBootstrap.getInstance().getAppContext(), "NGR_APPID");
        if (!StringUtils.isEmpty(appid))
            this.appid = appid;
        AppKey appKey = AppKey.getKey();
        // A null key means no built-in app matched, and the else branch below handles the
        // third-party setup.
        if (appKey != null)
            switch (appKey) {
                case APP_NGARI_DOCTOR:
                    entrance = "Android@ngari-doctor@0";
                    miPushAppId = "MI_PUSH_APP_ID_PLACEHOLDER_1";
                    miPushAppKey = "MI_PUSH_APP_KEY_PLACEHOLDER_1";
                    hwPushAppId = "HW_PUSH_APP_ID_PLACEHOLDER_1";
                    break;
                case APP_NGARI_DOCTOR_SHCHILD :
                    entrance = "Android@ngari-doctor@1000090";
                    miPushAppId ="MI_PUSH_APP_ID_PLACEHOLDER_2";
                    miPushAppKey = "MI_PUSH_APP_KEY_PLACEHOLDER_2";
                    hwPushAppId = "HW_PUSH_APP_ID_PLACEHOLDER_2";
                    break;
                case APP_NGARI_DOCTOR_WUHAN :
                    entrance = "Android@ngari-doctor@1000895";
                    miPushAppId ="MI_PUSH_APP_ID_PLACEHOLDER_3";
                    miPushAppKey = "MI_PUSH_APP_KEY_PLACEHOLDER_3";
                    hwPushAppId = "HW_PUSH_APP_ID_PLACEHOLDER_3";
                    break;
                case APP_NGARI_DOCTOR_PUYIJIA :
                    entrance = "Android@ngari-doctor@1000872";
                    miPushAppId ="MI_PUSH_APP_ID_PLACEHOLDER_4";
                    miPushAppKey = "MI_PUSH_APP_KEY_PLACEHOLDER_4";
                    hwPushAppId = "HW_PUSH_APP_ID_PLACEHOLDER_4";
                    break;
                case APP_NGARI_DOCTOR_TJYYGLD:
                    entrance = "Android@ngari-doctor@1000873";
                    miPushAppId ="MI_PUSH_APP_ID_PLACEHOLDER_5";
                    miPushAppKey = "MI_PUSH_APP_KEY_PLACEHOLDER_5";
                    hwPushAppId = "HW_PUSH_APP_ID_PLACEHOLDER_5";
                    break;
                case APP_NGARI_DOCTOR_SHLY:
                    entrance = "Android@ngari-doctor@1000899";
                    miPushAppId ="MI_PUSH_APP_ID_PLACEHOLDER_6";
                    miPushAppKey = "MI_PUSH_APP_KEY_PLACEHOLDER_6";
                    hwPushAppId = "HW_PUSH_APP_ID_PLACEHOLDER_6";
                    break;
                case APP_NGARI_DOCTOR_NNZHYS:
                    entrance = "Android@ngari-doctor@1001049";
                    miPushAppId ="MI_PUSH_APP_ID_PLACEHOLDER_7";
                    miPushAppKey = "MI_PUSH_APP_KEY_PLACEHOLDER_7";
                    hwPushAppId = "HW_PUSH_APP_ID_PLACEHOLDER_7";
                    break;
                // This app clears both Xiaomi push values and sets only the Huawei id.
                case APP_ZLYS:
                    entrance = "Android@zlys-doctor@0";
                    miPushAppId ="";miPushAppKey="";
                    hwPushAppId = "HW_PUSH_APP_ID_PLACEHOLDER_8";
                    break;
                // Entrance is built from the possibly overridden appid; with NGR_APPID set to
                // "abc" it becomes "APP_SDK@ngari-doctor@abc", while the push fields keep their
                // empty defaults.
                case APP_HANGZHOU_DOCTOR :
                    entrance = "APP_SDK@ngari-doctor@" + this.appid;
                    clientType = "APP_SDK";
                    break;
                // Any other key uses the bare appid as its entrance and also marks the client as
                // APP_SDK.
                default:
                    entrance = this.appid;
                    clientType = "APP_SDK";
                    break;
            }
        else {
            //第三方开发判断
            if (AppBootstrap.getDebug() || !EnvironmentConfig.environment.equals(DevelopmentEnvironment.Release) && !EnvironmentConfig.environment.equals(DevelopmentEnvironment.Nnzhys)) {
                ToastUtil.show("第三方必须配置name 为 NGR_APPID 的meta-data");
            }
            entrance = "Android@ngari-doctor@0";
            // These locals shadow the push fields, which is why the assignments below go through
            // this.
            String miPushAppId = MetaDataUtils.getMetaData(AppBootstrap.getInstance().getAppContext(), "MIPUSH_APP_ID");
            String miPushAppKey = MetaDataUtils.getMetaData(AppBootstrap.getInstance().getAppContext(), "MIPUSH_APP_KEY");

            if (!StringUtils.isEmpty(miPushAppId) && !StringUtils.isEmpty(miPushAppKey)) {
                // Each value must split on "-" into exactly two parts, and only the part after the
                // dash is kept; "x-123" yields "123", while "123" or "a-b-c" leave the fields
                // empty.
                if (miPushAppId.split("-").length == 2 &&
                        miPushAppKey.split("-").length == 2) {
                    this.miPushAppId = miPushAppId.split("-")[1];
                    this.miPushAppKey = miPushAppKey.split("-")[1];
                }
            }
        }

        // Device details are collected on every path, after the branch-specific fields are set;
        // the WiFi name passes through StringUtils.sanitize before it is stored.
        this.version = AppUtils.getOsVersion();
        this.appver = AppUtils.getVersionName();
        this.width = DensityUtils.getScreenWidth();
        this.height = DensityUtils.getScreenHeight();
        this.company = AppUtils.getManufacturer();
        this.wifi = StringUtils.sanitize(AppUtils.getWifiName());
        this.networkStatus = AppUtils.getNetworkStatus();
        this.provider = AppUtils.getProvider();
    }
}
