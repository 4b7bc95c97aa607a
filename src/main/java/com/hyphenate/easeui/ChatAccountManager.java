/*
 * Keeps the chat-service session tied to the signed-in doctor. The chat id is the environment's
 * chat prefix plus the body id of the logged-in user, and every login and account creation uses
 * the one shared password. chatLogin is the hub: it reuses a matching connection, logs out and
 * retries for a different account, or logs in fresh and starts account creation when the user is
 * unknown. Queued LoginCallbacks fire once through onChatSuccess or onChatFail, and a single
 * connection listener tears down the session when the account is removed or signed in elsewhere.
 */
package com.hyphenate.easeui;

import android.app.NotificationManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.android.sys.component.ToastUtil;
import com.android.sys.utils.AppUtils;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.ActivityNavigator;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.response_legency.UserInfoResponse;
import com.syteza.ngaridoctor.loginsdk.LoginCallback;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.syteza.ngaridoctor.push.PushRegistrar;
import com.syteza.ngaridoctor.utils.EnvironmentConfig;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.NetUtils;
import com.lidroid.xutils.util.LogUtils;

import java.util.LinkedList;

public class ChatAccountManager {
    /**
     * 私信默认密码
     */
    public static String CHAT_PASSWORD = "CHAT_PASSWORD_PLACEHOLDER";
    private static final String CHAT_DOCTORNAME_RELEASE = "doctor_";
    private static final String CHAT_DOCTORNAME_DEV = "dev_doctor_";
    private static final String CHAT_DOCTORNAME_TEST = "test_doctor_";
    /**
     * Pending LoginCallbacks waiting for the next chat login result; shared static state with no
     * locking, filled by addChatLoginCallback and emptied by onChatSuccess or onChatFail.
     */
    private static LinkedList<LoginCallback> mChatLoginCallbacks = new LinkedList<>();
    /**
     * One shared instance lets addConnectionListener remove and re-add the same object, so
     * repeated logins don't stack registrations.
     */
    private static final EMConnectionListener sConnectionListener = new ChatAccountManager.MyConnectionListener();

    /**
     * Skips when already connected or when nobody is signed in to the app; otherwise it repeats
     * the chat login for the current session with no callback.
     */
    public static void reConnect() {
        if (EMClient.getInstance().isConnected()) {
            return;
        }
        if (AppSession.getInstance().getLoginInfo() == null) {
            return;
        }
        chatLogin(AppSession.getInstance().getLoginInfo());
    }

    public static boolean isChatLogined() {
        if (AppSession.getInstance().getLoginInfo() == null) {
            return false;
        }

        // With prefix p and body id 42 the expected chat id is p followed by 42; a connection as
        // any other chat user counts as not logged in.
        String userId = EnvironmentConfig.environment.getChatIdPrefix() + AppSession.getInstance().getLoginInfo().getBody().getId();
        LogUtils.i("环信聊天登录用户名和密码：" + userId);
        return EMClient.getInstance().isConnected() && EMClient.getInstance().getCurrentUser().equals(userId);
    }

    public static void chatLogin(UserInfoResponse userInfo, final EMCallBack callBack) {
        final String userId = EnvironmentConfig.environment.getChatIdPrefix() + userInfo.getBody().getId();
        LogUtils.i("环信聊天登录用户名和密码：" + userId);

        if (EMClient.getInstance().isConnected()) {
            String localEMUserId = EMClient.getInstance().getCurrentUser();

            // If the same account is already connected, this reports success at once. If a
            // different account is connected, it logs out first and then calls back into this
            // method, so messages for the wrong user aren't received.
            if (localEMUserId.equals(userId)) {
                LogUtils.i("环信已经登录：" + userId);
                if (callBack != null) {
                    callBack.onSuccess();
                }
            } else {
                logoutthenLogin(userInfo, callBack);
                LogUtils.i(localEMUserId + "环信其他账号自动登录需要退出：" + userId);
            }
            return;
        }
        EMClient.getInstance().login(userId, CHAT_PASSWORD, new EMCallBack() {//回调
            @Override
            public void onSuccess() {
                // Groups and conversations are loaded into memory before the caller hears of
                // success, so the caller can read them right away.
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();
                LogUtils.i("环信登陆成功");

                if (callBack != null) {
                    callBack.onSuccess();
                }
            }

            @Override
            public void onProgress(int progress, String status) {
                if (callBack != null) {
                    callBack.onProgress(progress, status);
                }
            }

            @Override
            public void onError(int code, String message) {
                LogUtils.i("环信登陆失败" + code + "error" + message + "id" + EMClient.getInstance().getCurrentUser());
                // An unknown user starts account creation in the background, but the error is
                // still passed on and no new login is tried here, so the caller has to log in
                // again later.
                if (code == EMError.USER_NOT_FOUND) {
                    regist(userId);
                }
                if (callBack != null) {
                    callBack.onError(code, message);
                }
            }
        });
        // Registered as soon as the login request is sent, not after it succeeds, and only on this
        // not-connected path.
        addConnectionListener();
    }


    /**
     * Runs the callback at once when the matching chat account is already connected; otherwise it
     * waits in the queue for the next result.
     */
    public static void addChatLoginCallback(LoginCallback loginCallback) {
        if (isChatLogined()) {
            loginCallback.onLoginSuccess();
        } else {
            mChatLoginCallbacks.add(loginCallback);
        }
    }

    public static void onChatSuccess() {
        // Each queued callback fires once, then the queue is emptied so later results don't reach
        // it.
        for (LoginCallback callback : mChatLoginCallbacks) {
            callback.onLoginSuccess();
        }
        mChatLoginCallbacks.clear();
    }

    public static void onChatFail(int errorCode, String errorMsg) {
        for (LoginCallback callback : mChatLoginCallbacks) {
            callback.onLoginFailed(errorCode, errorMsg);
        }
        mChatLoginCallbacks.clear();
    }


    /**
     * 登出环信后再登录，避免登录到其他账号
     *
     * @param userInfo
     */
    public static void logoutthenLogin(final UserInfoResponse userInfo) {
        logoutthenLogin(userInfo, null);
    }

    /**
     * Passing true to logout unbinds the push token. Login is attempted whether logout succeeds or
     * fails, and progress is ignored.
     */
    private static void logoutthenLogin(final UserInfoResponse userInfo, final EMCallBack callBack) {
        EMClient.getInstance().logout(true, new EMCallBack() {
            @Override
            public void onSuccess() {
                chatLogin(userInfo, callBack);
            }

            @Override
            public void onError(int i, String s) {
                chatLogin(userInfo, callBack);
            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
    }

    public static void chatLogin(UserInfoResponse userInfo) {
        chatLogin(userInfo, null);
    }

    /**
     * Reports the SDK's remembered login state, which ignores which account it was and whether it
     * is connected now, unlike isChatLogined.
     */
    public static boolean isLogin() {
        return EMClient.getInstance().isLoggedInBefore();
    }

    /**
     * A logout nobody waits for: failures are dropped, and the callers carry on at once.
     */
    public static void loginOut() {
        EMClient.getInstance().logout(true, new EMCallBack() {
            @Override
            public void onSuccess() {
                LogUtils.w("环信  --------------chat  退出聊天系统");
            }

            @Override
            public void onError(int i, String s) {
            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
    }

    /**
     * createAccount blocks, so it runs on an AsyncTask instead of the calling thread.
     */
    public static void regist(String userId) {
        new ChatAccountManager.RegistTask().execute(userId);
    }

    public static void addConnectionListener() {
        EMClient.getInstance().removeConnectionListener(sConnectionListener);
        EMClient.getInstance().addConnectionListener(sConnectionListener);
    }

    /**
     * 注册任务
     */
    static class RegistTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            try {
                // Uses the same shared password as chatLogin; a failure is only printed and is not
                // reported to anyone.
                EMClient.getInstance().createAccount(params[0], CHAT_PASSWORD);//同步方法
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    private static class MyConnectionListener implements EMConnectionListener {
        @Override
        public void onConnected() {
        }

        @Override
        public void onDisconnected(final int error) {
            // Posting to the main looper makes the toast and screen change in onChatLogout run on
            // the UI thread, whatever thread the SDK reports from.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // An account removed on the server maps to cancelled true, and a login on
                    // another device to false; any other disconnect, with or without network, does
                    // nothing here.
                    if (error == EMError.USER_REMOVED) {
                        // 显示帐号已经被移除
                        loginOut();
                        LoginManager.getInstance().resumeSession();
                        onChatLogout(true);

                    } else if (error == EMError.USER_LOGIN_ANOTHER_DEVICE) {
                        // 显示帐号在其他设备登录
                        loginOut();
                        LoginManager.getInstance().resumeSession();
                        onChatLogout(false);
                    } else {
                        if (NetUtils.hasNetwork(AppBootstrap.getInstance().getAppContext())) {
                            //连接不到聊天服务器

                        } else {
                            //当前网络不可用，请检查网络设置
                        }
                    }
                }
            });
        }
    }

    /**
     * Tears down local state in order: notifications, push registration, then the app session.
     * Saved credentials are overwritten only when cancelled is true, the toast appears only while
     * the app is in the foreground, and navigation to login happens in every case.
     */
    private static void onChatLogout(final boolean cancelled) {
        // 清除通知栏
        NotificationManager notificationManager = (NotificationManager) AppBootstrap.getInstance().getAppContext().getSystemService(AppBootstrap.getInstance().getAppContext().NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        PushRegistrar.unregisterPush();
        if (AppSession.getInstance() != null) {
            AppSession.getInstance().clear();
        }

        // 判断应用是否前后台需要展示不同的提示
        if (AppUtils.isAppForeground(AppBootstrap.getInstance().getAppContext())) {
            // 界面在前台不做处理，需要弹出提示页面
            if (cancelled) {
                LoginManager.getInstance().saveCredentials("", "");
                ToastUtil.show("此账号已经被注销，请使用新帐号登陆。", Config.mediumDelay);
            } else {
                ToastUtil.show("此账号已经在其他设备上登录，将退出。", Config.mediumDelay);
            }
        } else {
            if (cancelled) {
                LoginManager.getInstance().saveCredentials(null, null);
            }
        }
        //跳转到登陆页面
        LoginManager.getInstance().navigateToLogin();
    }

}
