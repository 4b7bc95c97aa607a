/*
 * Builds the account settings screen: notification permission, the version check and APK download,
 * the privacy and service agreements, cache size and clearing, password and mobile changes, a
 * support phone call and sign-out. onCreate reads the doctor id from the session and adjusts
 * labels and sections for the variant chosen by AppKey.isZlys(). It then wires listeners and
 * schedules the first cache size computation on the main Handler. Taps on rows registered through
 * setClickableItems arrive in onClick, which either starts another activity or shows a
 * confirmation dialog. cacheSizeText is shared by refreshCacheSize and the cache-clearing path, so
 * both rely on onCreate having assigned it.
 */
package com.syteza.ngaridoctor.me;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastUtil;
import com.android.sys.component.dialog.CustomDialog.AlertDialogBuilder;
import com.android.sys.component.dialog.UpdateDialog;
import com.android.sys.utils.AppResources;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.DrawableUtils;
import com.android.sys.utils.FileUtils2;
import com.android.sys.prefs.PreferenceUtils;
import com.syteza.ngaridoctor.ActivityNavigator;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.PrefKeys;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.push.PushRegistrar;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.syteza.ngaridoctor.update.ApkDownloader;
import com.syteza.ngaridoctor.update.UpdateManager;
import com.syteza.ngaridoctor.user.ModifyMobileActivity;
import com.syteza.ngaridoctor.user.ModifyPwdActivity;
import com.syteza.ngaridoctor.user.UserLoginActivity;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hyphenate.easeui.ChatAccountManager;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.http.ResponseInfo;

import java.io.File;

/**
 * 设置页面
 */
public class SettingsActivity extends SysFragmentActivity {

    /**
     * Created only when a newer version is known; otherwise it stays null, and the version row
     * never shows it.
     */
    private UpdateDialog updateDialog;
    private LinearLayout versionLayout;
    private TextView versionNameText;
    /**
     * Read once in onCreate through a chain of session getters; onCreate assumes every link of
     * that chain is populated.
     */
    private int doctorId;

    public static void start(Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }

    private ActionCallbacks.FailCallback failCallback = new ActionCallbacks.FailCallback() {

        @Override
        public void processFail(int action, String msg) {
        }
    };

    /**
     * Looks for the substring "code":200 in the raw JSON text instead of parsing it. On a match it
     * flips the doctor's busy flag: 0 becomes 1, and any nonzero value becomes 0. The hint toast
     * appears only when the flag was nonzero before the flip. Any exception, such as one from a
     * null result body, is swallowed.
     */
    private ActionCallbacks.RequestSuccessListener successCallback = new ActionCallbacks.RequestSuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> result) {
            ObjectMapper objectMapper = Config.jsonMapper;
            try {
                String json = result.result;
                if (json.indexOf("\"code\":200") != -1) {
                    boolean flag = (AppSession.doctor.getBusyFlag() == 0) ? false : true;
                    AppSession.doctor.setBusyFlag(flag ? 0 : 1);
                    if (flag) {
                        ToastUtil.show(getActivity().getText(R.string.interrupt_hint), Config.shortDelay);
                    }
                    AppSession.doctor.setBusyFlag(flag ? 0 : 1);
                }
            } catch (Exception e) {
            }
        }
    };
    /**
     * Created on the thread that builds the activity; used to defer work onto the main loop.
     */
    private Handler handler = new Handler();
    private TextView cacheSizeText;
    private TextView versionText;
    private RelativeLayout protocolLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_settings, com.hyphenate.easeui.R.id.topbar_fragment, -1);
        doctorId = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getDoctorId();
        findViewById(R.id.ll_notify_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When notifications are blocked, a dialog sends the user to the system settings;
                // the push settings screen opens only when they are already enabled.
                if (!isNotificationEnabled(SettingsActivity.this)) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(SettingsActivity.this);
                    // The two messages differ only in the app name shown for each variant.
                    if (AppKey.isZlys()) {
                        alertDialogBuilder.setMessage("为了接收消息通知，您需要在【设置】-【远山医助】-【通知】中开启通知权限。");
                    } else {
                        alertDialogBuilder.setMessage("为了接收消息通知，您需要在【设置】-【晨星医助】-【通知】中开启通知权限。");
                    }
                    alertDialogBuilder.setTitle("开启消息推送");
                    alertDialogBuilder
                            .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String mi_phone_model = android.os.Build.MODEL;
                                    String androidVersion = android.os.Build.VERSION.RELEASE;
                                    String brand = Build.BRAND;
                                    // The brand is lowercased before the comparison, so its case
                                    // in Build.BRAND does not matter. One manufacturer gets its
                                    // own security screen, and every other brand gets the standard
                                    // app details page.
                                    if (TextUtils.equals(brand.toLowerCase(), "meizu")) {
                                        openMeizuSafetySettings();
                                    } else {
                                        openAppDetailsSettings();
                                    }
                                    dialog.dismiss();
                                }
                            }).create().show();
                } else {
                    MessagePushSettingActivity.start(SettingsActivity.this);
                }
            }
        });

        // This variant changes the contact text and the two agreement titles, and hides the
        // function list and contact rows.
        if (AppKey.isZlys()) {
            TextView contactMeText = (TextView) findView(R.id.tv_contact_me);
            TextView personalText = (TextView) findView(R.id.tv_personal);
            TextView serviceText = (TextView) findView(R.id.tv_service);
            contactMeText.setText(R.string.contact_me_zlys);
            personalText.setText("远山医助隐私协议");
            serviceText.setText("远山医助服务协议");
            findViewById(R.id.layout_function).setVisibility(View.GONE);
            findView(R.id.layout_contact).setVisibility(View.GONE);
        }
        versionLayout = (LinearLayout) findViewById(R.id.ll_version);
        versionNameText = (TextView) findViewById(R.id.tv_version);
        versionNameText.setText("v" + AppUtils.getVersionName());
        // Only when compareVersions returns -1 does the version row become an update trigger that
        // shows the latest version label. A null latestVersion, or any other result, gives the
        // "already latest" toast instead.
        if (null != UpdateManager.latestVersion && UpdateManager.compareVersions(UpdateManager.latestVersion, AppUtils.getVersionName()) == -1) {
            versionNameText.setText("" + UpdateManager.latestVersion);

            updateDialog = new UpdateDialog(this);
            updateDialog.setVersion(UpdateManager.latestVersion);
            versionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The target path is the export directory plus "/client_app.apk" with the
                    // version appended; version 3.2.1, for example, gives client_app.apk3.2.1. The
                    // MD5 hash is passed to the downloader, and each tap starts a new download.
                    ApkDownloader apkDownloader = new ApkDownloader(UpdateManager.downloadUrl, "", AppBootstrap.getInstance().getExportDir() + "/client_app.apk" + UpdateManager.latestVersion, SettingsActivity.this, UpdateManager.md5Hash);
                    apkDownloader.startDownload();
                    updateDialog.show();
                    ToastUtil.show(SettingsActivity.this, R.string.apk_download_hint, Toast.LENGTH_LONG);
                }
            });
        } else {
            versionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtil.show("当前已经是最新版本了", Toast.LENGTH_SHORT);
                }
            });
        }
        cacheSizeText = (TextView) findViewById(R.id.cache);
        versionText = (TextView) findViewById(R.id.version);
        // Defaults to true, so the marker shows on first use and keeps showing until the privacy
        // row is tapped. The tap stores false, which persists across launches.
        boolean yinsi = PreferenceUtils.getBoolean("SettingsActivity", "yinsitag", true);
        if (yinsi) {
            findViewById(R.id.img_yinsi).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.img_yinsi).setVisibility(View.GONE);
        }
        findViewById(R.id.ll_yinsi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is stored and the marker hidden before the page opens, so the marker
                // stays hidden when the user returns.
                PreferenceUtils.putBoolean("SettingsActivity", "yinsitag", Boolean.valueOf(false));
                findViewById(R.id.img_yinsi).setVisibility(View.GONE);
                if (AppKey.isZlys()) {
                    WebViewActivity.start(SettingsActivity.this, "http://portal.example/web/privacy-partner-doctor.html", "远山医助隐私协议");
                } else {
                    WebViewActivity.start(SettingsActivity.this, "http://portal.example/web/privacy.html", "晨星医助隐私协议");
                }
            }
        });
        protocolLayout = (RelativeLayout) findViewById(R.id.rl_protocal);
        versionText.setText("version " + AppUtils.getVersionName());


        ((Button) findViewById(R.id.exit_account)).setBackgroundDrawable(DrawableUtils.createRoundDrawable(-1551533, -5132883, 10.0F));
        // These row ids are routed to onClick below; the notification-settings row and the version
        // row have their own listeners instead.
        setClickableItems(new int[]{R.id.layout_function, R.id.layout_resetpwd, R.id.layout_cleancache,
                R.id.layout_contact, R.id.exit_account, R.id.rl_protocal, R.id.layout_modify_mobile,
                R.id.layout_notification});
        // A zero-delay post runs refreshCacheSize after onCreate returns, on a later pass of the
        // main loop; the sizing itself still runs on the main thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshCacheSize();
            }
        }, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void handle(View view, Object params) {
        if (view != null) {
            int viewId = view.getId();
            if (viewId == com.tortalix.common.R.id.left) {
                super.finish();
            }
        }
    }

    @Override
    public Object getInstanceParam(Object instanceName) {
        if (instanceName.getClass() == TopbarFragment.class) {
            TopbarFragment.TopbarParam param = new TopbarFragment.TopbarParam();
            param.setLayoutId(com.hyphenate.easeui.R.layout.fragment_bar_top_1);
            param.setLeftId(com.hyphenate.easeui.R.drawable.ngr_entrysource_back_white);
            param.setText(getResources().getText(net.belrerix.pki.cloudkey.R.string.settings).toString());
            return param;
        }
        return null;
    }

    @Override
    public void resloveIntent(Intent intent) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_function: {
                FunctionListActivity.launch(this);
                break;
            }
            case R.id.layout_cleancache: {
                // All clearing runs synchronously on the main thread behind the loading dialog. It
                // closes the database, clears the image loader cache, the app files, the export
                // directory and the external cache directory.
                LoadingDialog.showDeprecated(this, R.string.cleanning);
                DbUtils.create(Config.dbConfig).close();
                AppResources.getImageLoader(AppBootstrap.getInstance().getAppContext()).clearCache();
                FileUtils2.clearFiles(this, new String[0]);
                FileUtils2.deleteDir(AppBootstrap.getInstance().getExportDir(), false);
                FileUtils2.deleteDir(Environment.getExternalStorageDirectory() + "/Android/data/" + this.getPackageName() + "/cache/", false);
                // After 1000 ms the label is set straight to "0M" instead of being recomputed, and
                // the dialog is dismissed.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cacheSizeText.setText("0M");
                        LoadingDialog.dismiss();
                        ToastUtil.show(getString(R.string.clean_over), Config.shortDelay);
                    }
                }, 1000);

                break;
            }
            case R.id.layout_resetpwd: {
                ModifyPwdActivity.start(this);
                break;

            }
            case R.id.layout_contact: {
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this);
                alertDialogBuilder.setMessage(Config.servicePhone);
                // Not cancelable, so the user must choose either call or cancel; call dials
                // Config.servicePhone.
                alertDialogBuilder.setCancelable(false).setPositiveButton(
                        R.string.call, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                AppUtils.callPhone(SettingsActivity.this, Config.servicePhone);
                                dialog.dismiss();
                            }

                        });
                alertDialogBuilder.setNegativeButton(com.tortalix.common.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();

                break;

            }
            case R.id.layout_modify_mobile:
                ModifyMobileActivity.start(this);
                break;
            case R.id.layout_notification:
                NewMessageNotificationActivity.start(this);
                break;
            case R.id.exit_account: {
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(
                        this);
                alertDialogBuilder.setMessage(R.string.unlogin_current_account);
                alertDialogBuilder.setCancelable(false).setPositiveButton(
                        com.hyphenate.easeui.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int id) {
                                // Sign-out unregisters push and clears the session, then opens the
                                // login screen and logs out the chat account. It also turns
                                // auto-login off, so the next start does not sign back in.
                                PushRegistrar.unregisterPush();
                                LoginManager.getInstance().resumeSession();
                                if (AppSession.getInstance() != null) {
                                    AppSession.getInstance().clear();
                                }
                                UserLoginActivity.launch(SettingsActivity.this, null, false);
                                LoginManager.getInstance().navigateToLogin();
                                dialog.dismiss();
                                // 退出聊天账号
                                ChatAccountManager.loginOut();
                                PreferenceUtils.putBoolean(PrefKeys.PREFS_NAME, PrefKeys.AUTO_LOGIN, Boolean.valueOf(false));
                                LoginManager.getInstance().navigateToLogin();
                            }
                        });
                alertDialogBuilder.setNegativeButton(
                        com.tortalix.common.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int id) {
                                dialog.dismiss();
                            }
                        }).create().show();
                break;

            }
            case R.id.rl_protocal: {
                // Opens the service agreement page and title for the current variant.
                if (AppKey.isZlys()) {
                    WebViewActivity.start(this, "http://portal.example/web/service-agreement-partner-doctor.html", "远山医助服务协议");
                } else {
                    WebViewActivity.start(this, "http://slides.example/doc/service_agreement/", "晨星医助服务协议");
                }
                break;
            }

            default:
                break;
        }

    }

    private void refreshCacheSize() {
        // Sums three sources: the app's files, the export directory and the external cache
        // directory. If a step throws, the sum so far is kept and the trace is printed. For
        // example, if sizing the export directory fails after the app files counted 2 MB, the
        // label shows only those 2 MB.
        long totalsize = 0;
        try {
            totalsize = FileUtils2.getFileSize(this);
            totalsize += FileUtils2.getFolderSize(new File(
                    AppBootstrap.getInstance().getExportDir()));
            totalsize += FileUtils2.getFolderSize(new File(Environment.getExternalStorageDirectory() + "/Android/data/" + this.getPackageName() + "/cache/"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        cacheSizeText.setText(FileUtils2.formatSize(totalsize));
    }

    /**
     * 检查本应用的通知是否已开启
     */
    public boolean isNotificationEnabled(Context context) {
        // Asks NotificationManagerCompat whether the app's notifications are enabled; the check is
        // made through this activity.
        return NotificationManagerCompat.from(this).areNotificationsEnabled();
    }

    /**
     * 跳转到魅族的权限管理系统
     */
    private void openMeizuSafetySettings() {
        // Opens the manufacturer's permission screen by action, passing the package name as an
        // extra. If starting it throws, for example because no activity handles the action, it
        // falls back to the app details page.
        try {
            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("packageName", "com.syteza.ngaridoctor.nnzhys");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            openAppDetailsSettings();
        }
    }

    /**
     * 跳转到应用详情界面
     */
    private Intent openAppDetailsSettings() {
        // NEW_TASK is added. API 9 and above use the app details action with a package URI; API 8
        // and below target the legacy InstalledAppDetails component with a package extra. The
        // intent is returned after it starts, and callers here ignore it.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= 9) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(intent);
        return intent;
    }
}
