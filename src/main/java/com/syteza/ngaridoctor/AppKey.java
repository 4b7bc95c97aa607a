/*
 * Resolves which app variant is running from a string id and caches the answer. getKey reads the
 * NGR_APPID manifest meta-data, falls back to a value saved in preferences, then maps the string
 * onto one constant; isZlys builds on getKey.
 */
package com.syteza.ngaridoctor;

import com.android.sys.prefs.PrefsWriter;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.utils.MetaDataUtils;
import com.lidroid.xutils.util.LogUtils;

public enum AppKey {

    APP_NGARI_DOCTOR,
    APP_NGARI_DOCTOR_SHCHILD,
    APP_NGARI_DOCTOR_WUHAN,
    APP_MOBOLE_DOCTOR,
    APP_NGARI_DOCTOR_PUYIJIA,
    APP_NGARI_DOCTOR_TJYYGLD,
    APP_NGARI_DOCTOR_SHLY,
    APP_NGARI_DOCTOR_NNZHYS,
    APP_XKYL,
    APP_ZLYS,
    APP_HANGZHOU_DOCTOR;

    /**
     * Cache of the resolved key; once non-null, whether set by getKey or assigned directly, getKey
     * returns it without reading metadata or preferences again.
     */
    public static AppKey sAppKey;

    public static AppKey getKey() {
        if (sAppKey != null)
            return sAppKey;
        String thirdpartAppKey = MetaDataUtils.getMetaData(AppBootstrap
                .getInstance().getAppContext(), "NGR_APPID");
        // 从本地缓存取
        if (StringUtils.isEmpty(thirdpartAppKey)) {
            thirdpartAppKey = PrefsWriter.getString("ngr_thirdpart_auth",
                    "thirdpart_appkey", null);
            if (StringUtils.isEmpty(thirdpartAppKey)) {
                LogUtils.w("APPKEY IS NULL!");
                // Null is not cached, so a later call repeats the whole lookup.
                return null;
            }
        }
        if (thirdpartAppKey.equals("ngari-doctor")) {
            sAppKey = APP_NGARI_DOCTOR;
        } else if (thirdpartAppKey.equals("ngari-doctor-SHChild")) {
            sAppKey = APP_NGARI_DOCTOR_SHCHILD;
        } else if (thirdpartAppKey.equals("ngari-doctor-WuHanH")) {
            sAppKey = APP_NGARI_DOCTOR_WUHAN;
        } else if (thirdpartAppKey.equals("ngari-doctor-PUYIJIA")) {
            sAppKey = APP_NGARI_DOCTOR_PUYIJIA;
        } else if (thirdpartAppKey.equals("ngari-doctor-TJYYGLD")) {
            sAppKey = APP_NGARI_DOCTOR_TJYYGLD;
        } else if (thirdpartAppKey.equals("ngari-doctor-SHLY")) {
            sAppKey = APP_NGARI_DOCTOR_SHLY;
        } else if (thirdpartAppKey.equals("ngari-doctor-NNZHYS")) {
            sAppKey = APP_NGARI_DOCTOR_NNZHYS;
        } else if (thirdpartAppKey.contains("mobileDoctor")
                || thirdpartAppKey.contains("MobileDoctor")) {
            sAppKey = APP_MOBOLE_DOCTOR;
        } else if ("ngari-doctor-ZLYS".equals(thirdpartAppKey)) {
            sAppKey = APP_ZLYS;
        } else if (thirdpartAppKey.equals("xkyl")) {
            sAppKey = APP_XKYL;
        } else if (thirdpartAppKey.equals("hangzhoumobiledoctor")) {
            sAppKey = APP_HANGZHOU_DOCTOR;
        } else {
            LogUtils.w("APP key is invalid!");
            // An unrecognized id also returns null without caching.
            return null;
        }
        return sAppKey;
    }

    public static boolean isZlys() {
        // Either of two keys counts; when getKey returns null the result is false.
        boolean isZlys = getKey() == APP_ZLYS || getKey() == APP_HANGZHOU_DOCTOR ;
        return isZlys;
    }
}
