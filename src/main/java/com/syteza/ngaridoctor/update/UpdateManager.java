/*
 * Runs the startup update check and the first-use agreement prompt, all through static state.
 * checkUpdate asks the server for the newest version once per process, guarded by canCheckUpdate.
 * It compares that version with the installed versionName via compareVersions and may show an
 * update dialog whose confirm button starts ApkDownloader. Paths that show no update dialog end in
 * showProtocolDialog, as does the update dialog's "later" button; the one exception is the
 * forceUpdate early return. showProtocolDialog shows the agreement dialog until it is accepted and
 * otherwise calls GiftHelper.checkGift.
 */
package com.syteza.ngaridoctor.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sys.DevelopmentEnvironment;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.dialog.UpdateDialog;
import com.android.sys.preferences.SharedPrefsHelper;
import com.android.sys.utils.PackageUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.ActivityNavigator;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Constants;
import com.syteza.ngaridoctor.home.HomeActivity;
import com.syteza.ngaridoctor.http.model.UpdateInfoResp;
import com.syteza.ngaridoctor.http.request.MainHttpService;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.other.GiftHelper;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.rx.BaseObserver;
import com.syteza.ngaridoctor.utils.EnvironmentConfig;
import com.hyphenate.util.NetUtils;
import com.lidroid.xutils.util.LogUtils;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import io.reactivex.annotations.NonNull;

import java.io.File;

public class UpdateManager {

    /**
     * Static, so once cleared the guard lasts for the rest of the process; later checkUpdate calls
     * go straight to the protocol dialog.
     */
    public static boolean canCheckUpdate = true;
    /**
     * latestVersion, downloadUrl and md5Hash are filled from every server response, before
     * deciding whether the update applies.
     */
    public static String latestVersion;
    public static String downloadUrl;
    public static String md5Hash;
    public static boolean protocolAccepted = false;
    private static AlertDialog protocolDialog;
    /**
     * Set when the server demands an update: strategy 2, or a minVersion newer than the installed
     * one. While true, checkUpdate only posts HomeRefresh and shows neither the update dialog nor
     * the protocol dialog.
     */
    public static boolean forceUpdate = false;
    public static Activity currentActivity;

    /**
     * Every outcome posts HomeActivity.HomeRefresh except the no-connection path, which only shows
     * the protocol dialog.
     */
    public static void checkUpdate(final Activity activity) {
        currentActivity = activity;
        if (forceUpdate) {
            EventBus.getDefault().post(new HomeActivity.HomeRefresh());
            return;
        }
        if (NetUtils.hasDataConnection(activity)) {
            // 按应用区分的版本检查类型
            int appType;
            // Maps the build's AppKey to the type code sent as the first checkVersion argument;
            // keys not listed fall back to 1.
            if (AppKey.getKey() == AppKey.APP_NGARI_DOCTOR_SHCHILD) {
                appType = 101;
            } else if (AppKey.getKey() == AppKey.APP_NGARI_DOCTOR_PUYIJIA) {
                appType = 102;
            } else if (AppKey.getKey() == AppKey.APP_NGARI_DOCTOR_TJYYGLD) {
                appType = 103;
            } else if (AppKey.getKey() == AppKey.APP_NGARI_DOCTOR_SHLY) {
                appType = 104;
            } else if (AppKey.getKey() == AppKey.APP_NGARI_DOCTOR_NNZHYS) {
                appType = 106;
            } else if (AppKey.getKey() == AppKey.APP_ZLYS) {
                appType = 5;
            } else {
                appType = 1;
            }
            DevelopmentEnvironment env = EnvironmentConfig.environment;
            final int envIndex;
            // Release, Zlys and Nnzhys share index 1; Test is 2, Operate is 3, and any other
            // environment is 4.
            switch (env) {
                case Release:
                case Zlys:
                case Nnzhys:
                    envIndex = 1;
                    break;
                case Test:
                    envIndex = 2;
                    break;
                case Operate:
                    envIndex = 3;
                    break;
                default:
                    envIndex = 4;
                    break;
            }
            if (!canCheckUpdate) {
                EventBus.getDefault().post(new HomeActivity.HomeRefresh());
                showProtocolDialog(activity);
                return;
            }
            // Cleared before the request is sent, so a second call made while the request is in
            // flight, or after it has finished or failed, will not query again.
            canCheckUpdate = false;

            // The arguments are appType, a fixed 3 and envIndex; the response arrives as Object
            // and is cast to UpdateInfoResp in onNext.
            HttpClient.getInstance().create(MainHttpService.class)
                    .checkVersion(appType, 3, envIndex)
                    .compose(RxTransformers.<Object>applySchedulers())
                    .subscribe(new BaseObserver() {
                        @Override
                        public void onNext(@NonNull Object o) {
                            handleUpdateInfo((UpdateInfoResp) o);
                        }

                        // Applies the update policy. Nothing is shown unless the server version is
                        // newer. Strategy 1 prompts once per version unless the package is already
                        // on disk. A minVersion newer than the installed version forces strategy
                        // 2.
                        public void handleUpdateInfo(@NonNull UpdateInfoResp updateInfo) {
                            final String prgAddress = updateInfo.prgAddress;
                            downloadUrl = updateInfo.prgAddress;
                            // The md5 field feeds verAddress, which ApkDownloader later receives
                            // as its md5 value.
                            final String verAddress = updateInfo.md5;
                            md5Hash = updateInfo.md5;
                            final String version = updateInfo.version;
                            latestVersion = updateInfo.version;
                            final String updateMessage = updateInfo.updateContent;
                            EventBus.getDefault().post(new HomeActivity.HomeRefresh());
                            int updateType = updateInfo.updateStrategy;
                            final String minIgnoreVersion = updateInfo.minVersion;
                            //判断是否与服务器匹配
                            boolean canUpdate = UpdateManager.compareWithAppVersion(version) == 1
                                    || UpdateManager.compareWithAppVersion(version) == 0 ? false : true;
                            // compareWithAppVersion returns -1 only when the server version is
                            // newer, e.g. server 3.2.0 against installed 3.1.9 gives -1. A result
                            // of 1 or 0 (installed newer or equal) means no update is offered.
                            if (!canUpdate) {
                                showProtocolDialog(activity);
                                return;
                            }
                            // Read before the overwrite below, so oldVersion holds the
                            // strategy-plus-version stored by the previous check.
                            String oldVersion = SharedPrefsHelper.getString(Constants.UPDATE_CONFIG, Constants.UPDATE_TYPE, "");
                            boolean isFirst = false;
                            // String.valueOf of an int is never empty, so this block runs for
                            // every response. It stores strategy and version concatenated, e.g.
                            // strategy 1 and version 3.2.0 store "13.2.0".
                            if (!TextUtils.isEmpty(String.valueOf(updateType))) {
                                isFirst = true;//首次弹框
                                SharedPrefsHelper shareConfigurationService = new SharedPrefsHelper(activity, Constants.UPDATE_CONFIG);
                                shareConfigurationService.putString(Constants.UPDATE_TYPE, String.valueOf(updateType) + version);
                            }
                            // Example: stored "13.2.0", current strategy 1, version 3.2.0 clears
                            // isFirst. Any strategy other than 1 keeps isFirst true.
                            if (("1" + version).equals(oldVersion) && ("1" + version).equals(String.valueOf(updateType) + version)) {//同一版本的普通更新已提示过则不再提示
                                isFirst = false;
                            }

                            // The path matches the one the update button downloads to
                            // (appDataDir/appName_version.apk), so a finished earlier download
                            // re-enables the strategy 1 prompt.
                            if (new File(AppBootstrap.getInstance().getAppDataDir() + "/"
                                    + PackageUtils.getAppName(activity) + "_" + version + ".apk").exists()
                                    && ("1" + version).equals(String.valueOf(updateType) + version)) {
                                isFirst = true;//安装包已下载时仍提示更新
                            }
                            // A minVersion newer than the installed version overrides everything
                            // above. The dialog is shown and forced, and forceUpdate blocks later
                            // checks.
                            if (!StringUtils.isEmpty(minIgnoreVersion) &&
                                    UpdateManager.compareWithAppVersion(minIgnoreVersion) == -1) {
                                updateType = 2;
                                forceUpdate = true;
                                isFirst = true;
                            }
                            if (isFirst) {
                                // Built only when isFirst is set; content is added only for a
                                // non-empty message.
                                final UpdateDialog updateDialog = new UpdateDialog(activity);
                                updateDialog.setVersion(version);
                                if (!TextUtils.isEmpty(updateMessage)) {
                                    // Items are separated by the two characters / and n, not by a
                                    // newline, and each gets a numbered HTML prefix. For example,
                                    // "a/nb" becomes two items numbered 1. and 2. A message made
                                    // only of separators splits into an empty array and sets no
                                    // content.
                                    String[] info = updateMessage.split("/n");
                                    if (info.length > 0) {
                                        for (int i = 1; i <= info.length; i++) {
                                            info[i - 1] = "<font color=\"#1CC4AD\"><i><strong>" + i + ".</i></strong></font>" + info[i - 1];
                                        }
                                        updateDialog.setContent(info);
                                    }
                                }
                                updateDialog.setCancelable(false);
                                // The isEmpty test never holds for an int, so only strategy 2
                                // takes the forced branch. There the dialog has no negative button
                                // and, being non-cancelable, can only be left through the update
                                // button.
                                if (TextUtils.isEmpty(String.valueOf(updateType))
                                        || "2".equals(String.valueOf(updateType))) {
                                    forceUpdate = true;
                                } else {
                                    // Dismissing a non-forced prompt continues to the protocol
                                    // dialog.
                                    updateDialog.setNegativeButton("以后再说", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            updateDialog.dismiss();
                                            showProtocolDialog(activity);
                                        }
                                    });
                                }

                                updateDialog.setPositiveButton("立即更新", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The version URL is passed empty, and the target path
                                        // matches the one checked above. The protocol dialog is
                                        // not shown on this path.
                                        ApkDownloader downloader = new ApkDownloader(prgAddress, "",
                                                AppBootstrap.getInstance().getAppDataDir() + "/"
                                                        + PackageUtils.getAppName(activity) + "_" + version + ".apk",
                                                activity.getApplicationContext(), verAddress);
                                        downloader.startDownload();
                                        updateDialog.dismiss();
                                    }
                                });
                                updateDialog.show();
                            } else {
                                showProtocolDialog(activity);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On any request failure the home screen is still refreshed and
                            // startup continues to the protocol dialog. canCheckUpdate stays
                            // false, so no retry happens in this process.
                            LogUtils.e("error");
                            EventBus.getDefault().post(new HomeActivity.HomeRefresh());
                            showProtocolDialog(activity);
                        }
                    });
        } else {
            showProtocolDialog(activity);
        }
    }

    /**
     * Goes straight to GiftHelper.checkGift in three cases: no logged-in doctor with a mobile
     * number, the Nnzhys environment, or an agreement already accepted (FIRSTLOGINTAG false; it
     * defaults to true).
     */
    public static void showProtocolDialog(final Activity activity) {
        // With a doctor present, the single | evaluates both the mobile check and the environment
        // check; either one being true skips the dialog.
        if (AppSession.doctor == null || AppSession.doctor.mobile == null | EnvironmentConfig.environment.equals(DevelopmentEnvironment.Nnzhys)) {
            GiftHelper.checkGift(activity);
            return;
        }
        if (!SharedPrefsHelper.getBoolean(Constants.FROM, Constants.FIRSTLOGINTAG, true)) {
            GiftHelper.checkGift(activity);
            return;
        }

        if (SharedPrefsHelper.getBoolean(Constants.FROM, Constants.FIRSTLOGINTAG, true)) {
            // The static reference is replaced on every show, and the button listeners read it, so
            // it points at the most recently built dialog.
            protocolDialog = null;
            View view;
            if (AppKey.isZlys()) {
                view = LayoutInflater.from(activity).inflate(R.layout.view_protocol_dialog_zlys, null);
            } else {
                view = LayoutInflater.from(activity).inflate(R.layout.view_protocol_dialog, null);
            }
            CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(activity,
                    R.style.Herily_Theme_Dialog_Alert);
            protocolDialog = builder.setCancelable(false).create();
            protocolDialog.setView(view);
            protocolDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            protocolDialog.show();
            RelativeLayout tv_yinsi = (RelativeLayout) view.findViewById(R.id.tv_yinsi);
            tv_yinsi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening the privacy page stores false under yinsitag in the SettingsActivity
                    // preferences.
                    SharedPrefsHelper.put("SettingsActivity", "yinsitag", false);
                    if (AppKey.isZlys()) {
                        WebViewActivity.start(activity, "http://portal.example/web/privacy-partner-doctor.html", "和鸣诊室隐私协议");
                    } else {
                        WebViewActivity.start(activity, "http://portal.example/web/privacy.html", "安康云诊隐私协议");
                    }
                }
            });
            RelativeLayout tv_shiyong = (RelativeLayout) view.findViewById(R.id.tv_protocol);
            tv_shiyong.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AppKey.isZlys()) {
                        WebViewActivity.start(activity, "http://portal.example/web/service-agreement-partner-doctor.html", activity.getResources().getString(R.string.xieyititle_zlys));
                    } else {
                        WebViewActivity.start(activity, "http://slides.example/doc/service_agreement/", activity.getResources().getString(R.string.xieyititle));
                    }
                }
            });

            TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
            TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
            // Cancel does not close this dialog. It opens the agreement dialog on top and hands
            // this one over, to be dismissed by that dialog's buttons.
            tv_cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAgreementDialog(activity, protocolDialog);
                }
            });
            tv_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Storing false makes every later showProtocolDialog call skip straight to
                    // checkGift.
                    SharedPrefsHelper.put(Constants.FROM, Constants.FIRSTLOGINTAG, false);
                    GiftHelper.checkGift(activity);
                    protocolDialog.dismiss();
                    protocolDialog = null;
                }
            });
            // The size is set after show(), to 80% of the screen's reported width and height, e.g.
            // 1080x1920 gives 864x1536.
            Window dialogWindow = protocolDialog.getWindow();
            Display d = activity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
            android.view.WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
            p.height = (int) (d.getHeight() * 0.8); // 高度设置为屏幕的0.8
            p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
            dialogWindow.setGravity(Gravity.CENTER);
            dialogWindow.setAttributes(p);
        }

    }

    /**
     * 显示提示是否同意协议为什么要收集信息对话框
     *
     * @param alertDialog
     */
    public static void showAgreementDialog(final Activity activity, final AlertDialog alertDialog) {
        // Gives a last choice. Refusing dismisses both dialogs and finishes all activities via
        // ActivityNavigator.finishAll. Agreeing does the same as the protocol confirm button.
        CustomDialog.AlertDialogBuilder dialog = new CustomDialog.AlertDialogBuilder(activity);
        String dialogMsg = AppKey.isZlys() ? "依据现行法规要求，使用和鸣诊室服务，需要同意隐私协议，我们将确保您的隐私不受侵害" : "依据现行法规要求，使用安康云诊服务，需要同意隐私协议，我们将确保您的隐私不受侵害";
        dialog.setMessage(dialogMsg);
        dialog.setNegativeButton("不同意并退出", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                dialog.dismiss();
                ActivityNavigator.finishAll();
            }
        });
        dialog.setPositiveButton("同意协议", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog1, int which) {
                alertDialog.dismiss();
                SharedPrefsHelper.put(Constants.FROM, Constants.FIRSTLOGINTAG, false);
                GiftHelper.checkGift(activity);
                dialog1.dismiss();
            }
        });
        final CustomDialog alertDialog1 = dialog.setCancelable(false).create();
        // Button colours are applied in the show listener, once the dialog has been shown and its
        // buttons can be fetched.
        alertDialog1.setOnShowListener(
                new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface arg0) {
                        alertDialog1.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                                android.support.v4.content.ContextCompat.getColor(activity, com.hyphenate.easeui.R.color.ngr_textColorPrimary));
                        alertDialog1.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
                                android.support.v4.content.ContextCompat.getColor(activity, R.color.textColorBlue));
                    }
                });
        alertDialog1.show();
    }

    /**
     * Returns compareVersions(updateVersion, installed versionName): -1 when updateVersion is
     * newer, 1 when the installed one is, 0 when they are equal.
     */
    public static int compareWithAppVersion(String updateVersion) {
        String appVersion = null;
        PackageManager pm = AppBootstrap.getInstance().getAppContext().getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(AppBootstrap.getInstance().getAppContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }
        appVersion = pi.versionName;
        return compareVersions(updateVersion, appVersion);
    }

    /**
     * Compares dot-separated integer parts from left to right, walking the longer array. A part
     * that is not an integer throws NumberFormatException.
     */
    public static int compareVersions(String version1, String version2) {
        String[] updateVersion = version1.split("\\.");
        String[] appVersion = version2.split("\\.");

        int appVersionLength = appVersion.length;
        int updateVersionLength = updateVersion.length;

        // Here bigger and smaller mean more and fewer parts, not a higher version. With equal
        // lengths, version1 takes the bigger role.
        String[] biggerVersion = appVersion;
        String[] smallerVersion = updateVersion;
        int maxLength = appVersionLength;
        int minLength = updateVersionLength;
        if (appVersionLength > updateVersionLength) {
            biggerVersion = appVersion;
            smallerVersion = updateVersion;
            maxLength = appVersionLength;
            minLength = updateVersionLength;
        } else {
            biggerVersion = updateVersion;
            smallerVersion = appVersion;
            maxLength = updateVersionLength;
            minLength = appVersionLength;
        }

        // 返回1: version2较新; 返回-1: version1较新; 返回0: 版本相同
        for (int i = 0; i < maxLength; i++) {
            // Parsed before the length check, so the longer version's extra part must also be
            // numeric.
            int biggerVersionInt = Integer.valueOf(biggerVersion[i]).intValue();
            // Past the shorter version's end, the longer one wins whatever the extra value is,
            // e.g. version1 "1.0.0" against version2 "1.0" returns -1.
            if (i >= minLength) {
                if (appVersionLength > updateVersionLength) {
                    return 1;
                }
                return -1;
            }
            int smallerVersionInt = Integer.valueOf(smallerVersion[i]).intValue();
            // The sign depends on which side is longer. For example, version1 "2.1" against
            // version2 "2.0.5": the app side is longer, index 1 compares 0 with 1, and the result
            // is -1 (version1 newer).
            if (biggerVersionInt > smallerVersionInt) {
                if (appVersionLength > updateVersionLength) {
                    return 1;
                }
                return -1;
            } else if (biggerVersionInt < smallerVersionInt) {
                if (appVersionLength > updateVersionLength) {
                    return -1;
                }
                return 1;
            }
        }

        // Reached only when all parts match and the lengths are equal.
        return 0;
    }
}
