package com.ngari.fm.doctor.api.config;

import android.net.Uri;

import com.ngari.fm.doctor.api.FMEnvironment;

/**
 * Address of the cardiac (FM) web pages for the doctor set by ToolManager. The host is the
 * "fm.server" setting, else the app server's ("ngr.server").
 */
public class FmApiConfig {
    public static FMEnvironment environment = FMEnvironment.DevTest;
    public static String doctorId;
    public static Integer organId;
    public static String mobile;
    public static String name;

    public static String getWebUrl() {
        String host = System.getProperty("fm.server", System.getProperty("ngr.server", ""));
        return Uri.parse(host + "/fm/index.html").buildUpon()
                .appendQueryParameter("env", environment.name())
                .appendQueryParameter("doctorId", doctorId == null ? "" : doctorId)
                .appendQueryParameter("organId", organId == null ? "" : String.valueOf(organId))
                .appendQueryParameter("mobile", mobile == null ? "" : mobile)
                .appendQueryParameter("name", name == null ? "" : name)
                .build().toString();
    }
}
