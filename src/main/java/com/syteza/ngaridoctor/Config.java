/*
 * Holds process-wide settings as static fields: server URLs built from the environment's host, the
 * JSON mapper, the database config, delays and service links. The static initializer sets baseHost
 * first so the URL fields declared after it are concatenated from the real host, and
 * refreshHostUrls rebuilds those derived URLs after the environment changes. The constructor fills
 * in the state that needs a Context or other singletons and picks the signing server address,
 * overwriting the shared statics each time it runs.
 */
package com.syteza.ngaridoctor;

import android.content.Context;

import com.android.sys.DevelopmentEnvironment;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.syteza.ngaridoctor.utils.EnvironmentConfig;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.util.LogUtils;

import eh.entity.bus.BusCustomName;

import java.io.File;

public class Config {
    public static boolean enableLog = false;
    public static DbUtils.DaoConfig dbConfig;
    public static int shortDelay = 1000;
    public static int mediumDelay = 2 * 1000;
    public static int longDelay = 3 * 1000;
    public static boolean enableFeature = true;
    public static String websiteUrl = "http://www.clinicsite.example/";
    public static String reserveUrl;
    public static String reserveToken;

    // json格式
    public static ObjectMapper jsonMapper;
    public static JsonFactory jsonFactory;

    public static String serverName = "";
    // 基准地址
    public static String baseHost = "";

    static {
        // Static initializers run in textual order, so this block must stay above jsonRequestUrl,
        // loginUrl and the other baseHost-derived fields; placed after them they would be built
        // from the empty string.
        baseHost = EnvironmentConfig.environment.getHostUrl();
        LogUtils.w("BASE_HOST_SERVERURL is " + baseHost
                + "BuildType is " + EnvironmentConfig.environment.toString());
    }

    // json请求补充路径
    public static String jsonRequestUrl = baseHost + "*.jsonRequest";
    // 操作地址
    public static String loginUrl = baseHost + "logon/login";
    public static String clientUrl = baseHost + "logon/client";
    public static String logoutUrl = baseHost + "logon/logout";
    public static long lastSyncTime = 0;
    public static String pushHost = "";
    public static String imHost = "";
    public static String chatHost = "";
    public static BusCustomName busCustomName;
    /**
     * Copied from baseHost at class load; it does not follow later changes unless refreshHostUrls
     * runs.
     */
    public static String resourceHost = baseHost;

    public static String certHost = "";
    public static String certPath = "";
    public static String reserveHost = "";
    public static String reservePath = "";

    // 上传地址
    public static String uploadUrl = baseHost + "upload";
    public static String reportHost = "";
    public static String reportPath = "";
    public static String reportToken = "";
    public static String cdnHost;
    public static String signType = "";
    public static String backupHost = "";
    public static String signMode = "";
    // 文件持久保存地址
    public static final String persistDir = "/data/data/"
            + AppBootstrap.getInstance().getAppContext().getPackageName() + "/persist";
    //客服电话
    public static String servicePhone = "4000000000";

    public static String registInfoUrl = "http://slides.clinicsite.example/appdoc/regist_info/";

    public static String signInfoUrl = "http://slides.clinicsite.example/appdoc/sign_info/";

    public static String serviceAgreementUrl = "http://slides.clinicsite.example/appdoc/service_agreement/";

    public static String incomeInfoUrl = "http://slides.clinicsite.example/appdoc/income_info/";

    public static String remoteClinicUrl = "http://slides.clinicsite.example/appdoc/remote_clinic/";

    public static String clinicHost = "";
    public static String clinicPath = "";

    public static String ngariHost = "";
    public static String ngariPath = "";
    public static String ngariToken = "";
    public static String serverUrl = "https://203.0.113.10";
    public static Integer serverPort = 6443;
    public static String esignType = "esign";
    public static String gdsignType = "gdsign";
    public static int envCode = 1;

    public static void refreshHostUrls() {
        // Recomputes only baseHost and the fields derived from it; the other hosts, paths and
        // tokens keep their values.
        baseHost = EnvironmentConfig.environment.getHostUrl();
        resourceHost = baseHost;
        // json请求补充路径
        jsonRequestUrl = baseHost + "*.jsonRequest";
        // 操作地址
        loginUrl = baseHost + "logon/login";
        clientUrl = baseHost + "logon/client";
        logoutUrl = baseHost + "logon/logout";
        // 上传地址
        uploadUrl = baseHost + "upload";
        LogUtils.w("BASE_HOST_SERVERURL is " + baseHost
                + "BuildType is " + EnvironmentConfig.environment.toString());
    }

    public Config(Context context) {
        // A copy, so configuration changes made through Config.jsonMapper do not touch the mapper
        // held by JsonParse.
        jsonMapper = JsonParse.getInstance().jsonMapper().copy();
        jsonFactory = jsonMapper.getJsonFactory();
        // 创建根目录
        File file = new File(AppBootstrap.getInstance().getExportDir());
        if (!file.exists()) {
            // mkdirs reports failure by returning false, which is ignored, so the directory may
            // still be missing afterwards.
            try {
                file.mkdirs();
            } catch (Exception e) {
            }
        }
        // 创建文件持久保存目录
        file = new File(persistDir);
        if (!file.exists()) {
            try {
                file.mkdirs();
            } catch (Exception e) {
            }
        }
        // 创建数据库config
        dbConfig = new DbUtils.DaoConfig(context);
        dbConfig.setDbName("ngaridoctor_db");
        dbConfig.setDbVersion(1);
        String path = new File(AppBootstrap.getInstance().getExportDir() + "/db").toString();
        dbConfig.setDbDir(path);

        // 初始化总线
        busCustomName = new BusCustomName();

        // Only Release gets the first address; any other DevelopmentEnvironment value falls to the
        // else branch.
        if (EnvironmentConfig.environment.equals(DevelopmentEnvironment.Release)) {
            serverUrl = "https://203.0.113.10";
            serverPort = 6443;
        } else {
            serverUrl = "https://203.0.113.20";
            serverPort = 61443;
        }
        // A cloud-key server set for this machine (system property ngr.cloudkey, e.g.
        // http://127.0.0.1:8443) takes the place of both.
        String cloudKey = System.getProperty("ngr.cloudkey");
        if (cloudKey != null) {
            java.net.URI address = java.net.URI.create(cloudKey);
            serverUrl = address.getScheme() + "://" + address.getHost();
            serverPort = address.getPort();
        }
    }
}
