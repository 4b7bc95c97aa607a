/*
 * Starts a background download of an update package. The constructor records the package URL,
 * target file path and md5 value, and turns the version URL into one that differs on each call.
 * startDownload then hands these values to UpdateService as Intent extras, so construct first and
 * call startDownload afterwards.
 */
package com.syteza.ngaridoctor.update;

import android.content.Context;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ApkDownloader {

    private String cachedVersion = "";
    private String cachedName = "";
    private String cachedPath = "";
    private String apkUrl = "";
    private String versionUrl = "";
    private String targetPath = "";
    private String md5Hash = "";
    private final String versionFileName = "ver.cfg";
    private Context context;
    private int retryCount = 0;
    private int downloadState = 0;

    public ApkDownloader(String apkUrl, String versionUrl, String targetPath,
                         Context context, String updateMd5Flag) {
        super();

        Date currdate = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");

        this.apkUrl = apkUrl;
        // Appends the current local time as 14 digits (yyyyMMddHHmmss), so each instance requests
        // a distinct URL. An empty base URL, as UpdateManager passes, yields only the ?ver= query.
        String attatchTimeStamp = "?ver=" + format.format(currdate);
        this.versionUrl = versionUrl + attatchTimeStamp;
        this.context = context;
        this.targetPath = targetPath;
        this.md5Hash = updateMd5Flag;

    }

    public void startDownload() {
        Intent intent = new Intent(context, UpdateService.class);
        intent.putExtra("urlapk", apkUrl);
        intent.putExtra("urlver", versionUrl);
        intent.putExtra("fileTarget", targetPath);
        intent.putExtra("md5", md5Hash);
        context.startService(intent);
    }

}
