/*
 * Runs the launch screen: it asks for runtime permissions, checks that external storage is
 * writable, then sends the user to the guide, the login screen, a startup event picture or the
 * home screen. Control goes onCreate → requestPermissions → permission callbacks → initAppFiles →
 * checkLoginState → delayed handler messages → checkSession → reloginCurrentUser, whose callbacks
 * post further handler messages. checkLoginState fills phone, password and eventPicReady before
 * checkSession reads them, and the relogin error path sets loginFailed for goNext.
 * needPermissionRecheck links the settings dialog to onResume and onActivityResult, and pending
 * messages are cleared in onDestroy.
 */
package com.syteza.ngaridoctor.welcome;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavCallback;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastUtil;
import com.android.sys.prefs.PrefsWriter;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.SessionManager;
import com.android.sys.utils.StringUtils;
import com.orhanobut.logger.Logger;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.PrefKeys;
import com.syteza.ngaridoctor.home.HomeActivity;
import com.syteza.ngaridoctor.http.response_legency.UserInfoResponse;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.user.UserLoginActivity;
import com.syteza.ngaridoctor.utils.Permissions;
import com.lidroid.xutils.util.LogUtils;
import com.tencent.android.tpush.XGPushManager;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.welveno.http.HttpClient;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class WelcomeGuideActivity extends SysFragmentActivity {

    /**
     * Bound to the looper of the thread that builds the activity; it turns message codes posted
     * with delays into steps: 1001 guide, 1002 login, 1005 session check, 1000 home, 1003 adds
     * EventFragment into llroot, -2000 shows the "currently logging in" toast.
     */
    private Handler handler = new Handler() {
        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1001:
                    //引导界面
                    openGuide();
                    break;
                case 1002:
                    //登录界面
                    openLogin();
                    break;
                case 1005:
                    //登录界面
                    checkSession();
                    break;
                case 1000:
                    //直接跳转到主页
                    openHome();
                    break;
                case 1003:
                    //开机图片
                    if (!isDestroyed() && !isFinishing()) {
                        mFragmentManager.beginTransaction().add(R.id.llroot, new EventFragment()).commitAllowingStateLoss();
                    }
                    break;
                case -2000:
                    if (!isFinishing()) {
                        ToastUtil.show(WelcomeGuideActivity.this, R.string.currently_logging, Toast.LENGTH_SHORT);
                    }
                    break;
            }
        }
    };

    /**
     * Credentials for the relogin: first read from LoginManager, then replaced by launch URI
     * parameters when those are present.
     */
    String phone;
    String password;
    /**
     * Computed once in checkLoginState and read in both relogin callbacks to choose between the
     * event picture and direct navigation.
     */
    boolean eventPicReady;
    /**
     * Set only in the relogin error callback; goNext reads it to choose login over home.
     */
    boolean loginFailed;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_welcome, -1, -1);
        // Static flag, set before any login call this activity makes.
        LoginManager.useEventBus = false;
        View view = findViewById(R.id.llroot);
        // The checks are independent; when no AppKey matches, the layout's own background stays.
        if (AppKey.getKey() == AppKey.APP_NGARI_DOCTOR_SHCHILD) {
            view.setBackgroundResource(com.hyphenate.easeui.R.drawable.icon_shetty_start);
        }
        if (AppKey.getKey() == AppKey.APP_NGARI_DOCTOR) {//平台APP启动页
            view.setBackgroundResource(com.hyphenate.easeui.R.drawable.icon_ngaridoctor_welcome);
        }
        if (AppKey.getKey() == AppKey.APP_NGARI_DOCTOR_WUHAN) {//武汉APP启动页
            view.setBackgroundResource(com.hyphenate.easeui.R.drawable.icon_welcom_wuhan);
        }
        if (AppKey.getKey() == AppKey.APP_ZLYS) {//ZLYS APP启动页
            view.setBackgroundResource(com.hyphenate.easeui.R.drawable.icon_zlyy_splash);
        }

        // When XGPushManager.onActivityStarted returns a non-null value, the activity closes at
        // once and none of the startup flow runs.
        if (XGPushManager.onActivityStarted(this) != null) {
            finish();
            return;
        }

        // When launched on top of an existing task, the splash closes instead of restarting the
        // startup flow over running screens.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        setNeedRecordStatus(true);

        //判断权限
        if (com.yanzhenjie.permission.AndPermission.hasPermission(this, Permissions.REQUIRED)) {//已经具备权限
            // requestPermissions runs on both branches, so the rest of startup always continues
            // from its callbacks.
            requestPermissions();
        } else {
            requestPermissions();//申请权限
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Removes queued navigation so that no delayed message opens a screen after the activity
        // is gone.
        handler.removeCallbacksAndMessages(null);
    }

    private void checkLoginState() {
        final String currentVersion = AppUtils.getVersionName();
        // If the stored version differs from the current one, e.g. stored "3.1" and current "3.2",
        // session and cache are cleared; a null stored version keeps both.
        final String storedVersion = SessionManager.getInstance().getStoredVersion();
        if (storedVersion != null && !storedVersion.equals(currentVersion)) {
            SessionManager.getInstance().clearSession();
            SessionManager.getInstance().clearCache();
        }
        boolean isGuideShown = SessionManager.getInstance().isGuideShown(WelcomeGuideActivity.this);
        //判断 是否跳转到引导页
        if (Config.enableLog && !isGuideShown) {
            // The guide opens only when Config.enableLog is true and the guide has not been shown;
            // every other case takes the login path.
            LogUtils.d("Go to guide");
            handler.sendEmptyMessageDelayed(1001, 1000);
        } else {
            LogUtils.d("Go to login");
            //进入登录页面前，判断是否有本地缓存开机图片
            eventPicReady = hasEventPic();
            phone = LoginManager.getInstance().getMobile();
            password = LoginManager.getInstance().getPassword();

            LoginManager.getInstance().getAccessToken2();

            //获取从重新跳转到app携带的参数信息
            if (getIntent().getData() != null) {
                //获取账号密码信息，如果有，自动登录
                String id = getIntent().getData().getQueryParameter("ID");
                // Each launch URI parameter overrides only when present: a URI with ID but no
                // Password keeps the stored password.
                String pwd = getIntent().getData().getQueryParameter("Password");
                phone = id == null ? phone : id;
                password = pwd == null ? password : pwd;
            }

            // After one second, message 1005 runs checkSession, which reads the fields set above.
            handler.sendEmptyMessageDelayed(1005, 1000);
        }
    }

    public void openHome() {
        // With a launch URI, ARouter navigates to it and finish happens only in onArrival, so the
        // splash stays until the router reports arrival; without one, home opens and the splash
        // closes at once.
        Uri uri = getIntent().getData();
        if (uri != null) {
            ARouter.getInstance().build(uri).navigation(getActivity(), new NavCallback() {
                @Override public void onArrival(Postcard postcard) {
                    finish();
                }
            });
        } else {
            HomeActivity.start(this);//默认进入首页
            finish();
        }

    }

    public void goNext() {
        // Uses the relogin result recorded by checkSession; until its error callback runs,
        // loginFailed is false and this goes home.
        if (loginFailed) {
            openLogin();
        } else {
            openHome();
        }
    }

    private void openGuide() {
        // finish keeps Back from returning to the splash.
        GuideActivity.start(this);
        finish();
    }

    private void openLogin() {
        startActivity(new Intent(this, UserLoginActivity.class));
        finish();
    }

    public void checkSession() {
        // An empty stored token means there is no session to restore, so login opens at once with
        // no relogin.
        String tokenId = PrefsWriter.getValue("AppSession", "tokenId", String.class);
        if (StringUtils.isEmpty(tokenId)) {
            openLogin();
        } else {
            // The header is added before reloginCurrentUser so that requests made through
            // HttpClient carry the stored token.
            HttpClient.getInstance().addHeader("X-Access-Token", tokenId);
            handler.sendEmptyMessageDelayed(-2000, 100);
            // A null password becomes an empty string before it is passed to reloginCurrentUser.
            if (password == null) {
                password = "";
            }
            LoginManager.getInstance().reloginCurrentUser(phone, password, new LoginManager.LoginCallback() {
                @Override public void onSuccess(UserInfoResponse user) {
                    // Success with a valid event picture posts 1003 with no delay; without one,
                    // 1000 goes home after 100 ms.
                    if (eventPicReady) {
                        //本地存在开机图片
                        handler.sendEmptyMessageDelayed(1003, 0);
                    } else {
                        //本地不存在开机图片，跳转到首页
                        handler.sendEmptyMessageDelayed(1000, 100);
                    }
                }

                @Override public void onError(int code, String msg) {
                    // The flag is set before the event fragment is shown, so goNext called later
                    // sends the user to login.
                    loginFailed = true;
                    if (eventPicReady) {
                        //本地存在开机图片
                        handler.sendEmptyMessageDelayed(1003, 0);
                    } else {
                        //本地不存在开机图片，跳转到登录
                        openLogin();
                    }
                }
            });
        }
    }

    public void cancelHandler() {
        // Drops every pending message and runnable, including queued navigation and the delayed
        // finish posted by onResume.
        handler.removeCallbacksAndMessages(null);
    }

    public boolean hasEventPic() {
        try {
            // Missing start and end times read as 0, so any current time is after the end and the
            // method returns false.
            String picName = PrefsWriter.getString(PrefKeys.EVENT_PREFS, PrefKeys.EVENT_PIC_NAME, "");
            PrefsWriter.getString(PrefKeys.EVENT_PREFS, PrefKeys.EVENT_ID, "");
            PrefsWriter.getString(PrefKeys.EVENT_PREFS, PrefKeys.EVENT_TITLE, "");
            long startTime = PrefsWriter.getLong(PrefKeys.EVENT_PREFS, PrefKeys.EVENT_START_TIME, 0);
            long endTime = PrefsWriter.getLong(PrefKeys.EVENT_PREFS, PrefKeys.EVENT_END_TIME, 0);
            long now = DateUtils.now();
            // The window is inclusive: with start 1000, end 2000 and now 2000 the check passes and
            // the file is looked up.
            if (now < startTime || now > endTime) {
                return false;
            }
            String path = AppBootstrap.getInstance().getExportDir() + "/event/event_pic_" + picName;
            File file = new File(path);
            if (!file.exists()) {
                return false;
            }
        } catch (Exception e) {
            // Any exception while reading prefs or building the path counts as having no event
            // picture.
            LogUtils.e("Error occured when check data.");
            return false;
        }
        return true;
    }

    //需要申请权限
    final String[] requiredPermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    /**
     * 申请权限，执行app下一个任务
     */
    private void requestPermissions() {
        // 一次性申请多个权限。
        com.yanzhenjie.permission.AndPermission.with(this).requestCode(100).permission(requiredPermissions).rationale(new RationaleListener() {
            // When the permissions are already granted the rationale is cancelled; otherwise a
            // dialog that cannot be cancelled explains the need, and its button resumes the
            // request.
            @Override public void showRequestPermissionRationale(int requestCode, final Rationale executor) {
                if (com.yanzhenjie.permission.AndPermission.hasPermission(getActivity(), requiredPermissions)) {//允许状态
                    executor.cancel();
                } else {
                    com.yanzhenjie.alertdialog.AlertDialog.newBuilder(WelcomeGuideActivity.this).setTitle("申请权限").setCancelable(false)
                            .setMessage("app运行需要系统权限，拒绝后将无法正常使用")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    executor.resume();
                                }
                            })
                            .show();
                }
            }
        }).callback(new PermissionListener() {
            // The request asks for requiredPermissions, but this decision checks
            // Permissions.REQUIRED: all granted continues to initAppFiles, none permanently denied
            // asks again, otherwise the settings dialog may follow.
            @Override public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {

                if (com.yanzhenjie.permission.AndPermission.hasPermission(WelcomeGuideActivity.this, Permissions.REQUIRED)) {//已经具备权限，进入下个阶段
                    initAppFiles();
                } else {
                    if (!com.yanzhenjie.permission.AndPermission.hasAlwaysDeniedPermission(WelcomeGuideActivity.this, Arrays.asList(Permissions.REQUIRED))) {
                        requestPermissions();//申请权限
                    } else {
                        ensurePermissions();//判断权限
                    }
                }
                Logger.d("onSucceed" + grantPermissions.toString());
            }

            // Same decision as onSucceed, but permanent denial is judged over the denied list;
            // return skips the log once startup continues.
            @Override public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {

                if (com.yanzhenjie.permission.AndPermission.hasPermission(WelcomeGuideActivity.this, Permissions.REQUIRED)) {//已经具备权限，进入下个阶段
                    initAppFiles();
                    return;
                } else {
                    if (!com.yanzhenjie.permission.AndPermission.hasAlwaysDeniedPermission(WelcomeGuideActivity.this, deniedPermissions)) {
                        requestPermissions();//申请权限
                    } else {
                        ensurePermissions();//判断权限
                    }
                }
                Logger.d("onFailed" + deniedPermissions.toString());
            }
        }).start();
    }

    /**
     * 判断是否获取权限
     */
    private void ensurePermissions() {

        // The settings dialog appears only while a required permission is still missing.
        if (!com.yanzhenjie.permission.AndPermission.hasPermission(WelcomeGuideActivity.this, Permissions.REQUIRED)) {
            showPermissionSettingsDialog();
        }
    }

    /**
     * 弹出去设置中的提示
     */
    private void showPermissionSettingsDialog() {
        // Also reached from initAppFiles when the directory cannot be created. The positive button
        // opens this app's system details page with request code 400; the negative one closes the
        // splash.
        com.yanzhenjie.alertdialog.AlertDialog.newBuilder(getActivity()).setCancelable(false).setTitle(com.hyphenate.easeui.R.string.permission_title_permission_failed).setMessage(com.hyphenate.easeui.R.string.permission_message_permission_failed).setPositiveButton(com.hyphenate.easeui.R.string.permission_setting, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                Context context = getActivity();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(uri);
                getActivity().startActivityForResult(intent, 400);
                // Set after launching settings so that the return to this activity triggers a
                // recheck.
                needPermissionRecheck = true;
            }
        }).setNegativeButton(com.hyphenate.easeui.R.string.permission_cancel, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }).show();
    }

    @Override protected void onResume() {
        super.onResume();
        // Android calls onActivityResult before onResume, and the 400 branch there clears this
        // flag, so this path runs only when that result was not delivered.
        if (needPermissionRecheck) {
            if (com.yanzhenjie.permission.AndPermission.hasPermission(getActivity(), Permissions.REQUIRED)) {
                initAppFiles();
            } else {
                // The delayed finish leaves time for the toast to show before the activity closes.
                handler.postDelayed(new Runnable() {
                    @Override public void run() {
                        finish();
                    }
                }, 1000);
                ToastUtil.show("系统权限未获取，应用即将退出");
            }
            // Cleared so that later resumes do not repeat the check.
            needPermissionRecheck = false;
        }
    }

    boolean needPermissionRecheck;

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No step continues once the activity is closing.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (requestCode == 400) {
            // Clears the flag so that the following onResume does not check a second time.
            needPermissionRecheck = false;
            if (com.yanzhenjie.permission.AndPermission.hasPermission(getActivity(), Permissions.REQUIRED)) {
                initAppFiles();
            } else {
                finish();
            }
        }
    }

    /**
     * 初始化app文件
     */
    private void initAppFiles() {
        // Deleting the directory and creating it again checks that external storage is writable;
        // if mkdir fails, the user is sent back to the permission settings dialog.
        File dir = new File(Environment.getExternalStorageDirectory(), "NgaricoreTest/");
        if (dir.exists()) {
            deleteRecursive(dir);
        }
        if (!dir.mkdir()) {
            showPermissionSettingsDialog();
            return;
        }
        // initX5 and checkLoginState run only after the storage check passes.
        AppBootstrap.getInstance().initX5();
        Logger.d("continueGo");
        checkLoginState();//继续执行app逻辑
    }

    /**
     * Depth-first: children are deleted before their directory because File.delete removes only
     * empty directories; a null listFiles result skips the children and the delete is still tried.
     */
    private void deleteRecursive(File fileOrDirectory) {
        if (!fileOrDirectory.exists())
            return;
        if (fileOrDirectory.isFile()) {
            fileOrDirectory.delete();
        } else {
            File[] files = fileOrDirectory.listFiles();
            if (files != null) {
                for (File child : files) {
                    deleteRecursive(child);
                }
            }
            fileOrDirectory.delete();
        }
    }
}
