/*
 * Runs the logout-management screen. After wake-up with a cloud key uid, it refreshes the user
 * data, gets a session token on a background thread and lists that token's logins in a
 * RecyclerView. A remove click ends one login and rebuilds the list; the logout-all button ends
 * every login for the token. Each server call follows the same chain: a BackgroundTask returns a
 * TypedValueStore, or null after a PkiException; a ThreadCallback turns that into code 1, or code
 * 0 with the service's error text; and a BelrerixCloudKeyCallBack updates the UI. sessionToken and
 * loginUsers are written by wakeUp's background tasks and read by the click handlers, so those
 * handlers depend on wakeUp having succeeded.
 */
package net.belrerix.pki.cloudkey.ui.logoutmanage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.util.List;

import net.belrerix.pki.PkiException;
import net.belrerix.pki.cloudkey.R;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyCallBack;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyConstant;
import net.belrerix.pki.cloudkey.device.CloudKeyService;
import net.belrerix.pki.cloudkey.device.DeviceCloudKeyService2;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceLoginInfo;
import net.belrerix.pki.cloudkey.thread.BackgroundTask;
import net.belrerix.pki.cloudkey.thread.ContextThreadAgent;
import net.belrerix.pki.cloudkey.thread.ThreadCallback;
import net.belrerix.pki.cloudkey.ui.CertUserHelper;
import net.belrerix.pki.cloudkey.ui.logoutmanage.adapter.LoginUserAdapter;
import net.belrerix.pki.cloudkey.ui.widget.CKV3HeaderViewHolder;
import net.belrerix.pki.cloudkey.ui.widget.WaitDialog;
import net.belrerix.pki.cloudkey.utility.ErrorMessage;
import net.belrerix.pki.cloudkey.utility.TypedValueStore;

/**
 * 退出登录
 */
public class CKV3LogoutManageViewHolder extends CertUserHelper implements
        View.OnClickListener, LoginUserAdapter.RemoveClickListener {

    /**
     * 云密钥uid，用于标识一个人
     */
    private String cloudKeyUid;

    /**
     * 全部退出按钮
     */
    private Button logoutAllButton;

    /**
     * 用户列表
     */
    RecyclerView userListView;

    /**
     * 用户列表适配器
     */
    LoginUserAdapter userAdapter;

    /**
     * 用于查询和退出登录信息用的 token
     */
    String sessionToken;

    /**
     * 登录信息列表
     */
    List<CKServiceLoginInfo> loginUsers;

    /**
     * Host activity, set by newInstance, used to build dialogs, toasts and the wait dialogs, and
     * to post exit work onto the UI thread.
     */
    AppCompatActivity activity;

    /**
     * 操作监听，用于通知activity发生了什么
     */
    public OperateListener mListener;

    /**
     * Leaves every field unset; newInstance is the path that binds the view, the activity and the
     * button listener.
     */
    public CKV3LogoutManageViewHolder() {
    }

    /**
     * Shows a message box that cannot be cancelled. Its only button, 关闭, leaves the screen: it
     * posts exist() and onOperate(1) to the UI thread, then dismisses the dialog. It is used for
     * end states such as an empty uid or no logins left.
     */
    final void showAlertDialog(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setMessage(msg);
        builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        exist();
                        if (mListener != null) {
                            mListener.onOperate(1);
                        }
                    }
                });
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Wraps an inflated layout. bindView first hands the view and activity to the helper, then the
     * logout-all button and login list are looked up by id. The list gets a LinearLayoutManager
     * here, but its adapter is attached only when wakeUp has loaded the logins.
     */
    public static CKV3LogoutManageViewHolder newInstance(AppCompatActivity activity, View view) {
        CKV3LogoutManageViewHolder holder = new CKV3LogoutManageViewHolder();
        holder.bindView(view, activity);
        holder.activity = activity;
        holder.logoutAllButton = (Button) view.findViewById(R.id.btn_logout_all);
        holder.userListView = (RecyclerView) view.findViewById(R.id.rv_login_user_list);
        holder.userListView.setLayoutManager(new LinearLayoutManager(activity));
        holder.logoutAllButton.setOnClickListener(holder);
        return holder;
    }

    /**
     * Empty override. Every exit path in this class calls it just before notifying mListener.
     */
    @Override
    public void exist() {

    }

    /**
     * 全部退出了登录
     */
    @Override
    public void onClick(View v) {

        // Code 1 means deleteUser returned without a PkiException, and the screen closes with
        // opcode 1. Otherwise the error text is shown in a long toast and the screen stays open.
        BelrerixCloudKeyCallBack callback = new BelrerixCloudKeyCallBack() {
            @Override
            public void complete(int code, String msg, final PkiException exp, Object msgObj) {
                // The base complete runs first; msgObj is either the store from logoutAll or null
                // on failure.
                super.complete(code, msg, exp, (TypedValueStore) msgObj);
                if (code == 1) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            exist();
                            if (mListener != null) {
                                mListener.onOperate(1);
                            }
                        }
                    });
                } else {
                    Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                }
            }
        };
        final ContextThreadAgent agent = new ContextThreadAgent(activity);
        final CloudKeyService service = DeviceCloudKeyService2.getInstance();
        BackgroundTask task = new BackgroundTask() {

            // Ends the logins tied to sessionToken in one service call. A PkiException replaces
            // the store with null, which the listener reports as failure.
            private TypedValueStore logoutAll() {
                TypedValueStore valueStore = new TypedValueStore();
                try {
                    service.deleteUser(sessionToken);
                } catch (PkiException e) {
                    e.printStackTrace();
                    valueStore = null;
                }
                return valueStore;
            }

            @Override
            public Object doInBackground() {
                return logoutAll();
            }
        };
        agent.setListener(new ThreadCallback() {
            @Override
            public void onFinished() {

            }

            @Override
            public void onResult(boolean isTaskFinished, Object result) {
                // Success needs both a non-null store and isTaskFinished. A null store or an
                // unfinished task gives code 0, with the text from ErrorMessage.getErrorMsg
                // applied to service.getErrorMessage().
                TypedValueStore valueStore = (TypedValueStore) result;
                if (valueStore != null && isTaskFinished) {
                    if (callback != null) {
                        callback.complete(1, null, null, valueStore);
                    }
                } else {
                    if (callback != null) {
                        callback.complete(0, ErrorMessage.getErrorMsg(service.getErrorMessage()), null, null);
                    }
                }
            }
        });
        agent.setTask(task);
        agent.start();
    }

    @Override
    public void onRemoveClick(final int position) {
        // Called by LoginUserAdapter when a row's remove control is clicked. A wait dialog stays
        // up while one login is ended on a background thread.
        Log.e("Click", String.valueOf(position));
        // position is used directly as an index into loginUsers, the list the adapter was last
        // filled from.
        final CKServiceLoginInfo loginInfo = loginUsers.get(position);
        final WaitDialog dialog = WaitDialog.newInstance(activity);
        dialog.showWaitDialog("提示", "正在进行后台处理，请稍候...");
        final String loginUuid = loginInfo.getLoginUuid();

        BelrerixCloudKeyCallBack callback = new BelrerixCloudKeyCallBack() {
            @Override
            public void complete(int code, String msg, PkiException exp, Object msgObj) {
                super.complete(code, msg, exp, (TypedValueStore) msgObj);
                // The wait dialog closes before either outcome is handled, so it is gone on
                // success and on failure alike.
                dialog.dismissWaitDialog();
                if (code == 1) {
                    // Removing the current login exits the screen with opcode 1 and leaves the
                    // list untouched.
                    if (loginInfo.isCurrent()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                exist();
                                if (mListener != null) {
                                    mListener.onOperate(1);
                                }
                            }
                        });
                        return;
                    }

                    // The adapter is emptied, the entry is removed by index and the rest is handed
                    // back. For example, with three logins and position 1 removed, entries 0 and 2
                    // remain and are re-added.
                    userAdapter.clear();
                    loginUsers.remove(position);
                    // Removing the last remaining login ends in the exit alert rather than an
                    // empty list.
                    if (loginUsers == null || loginUsers.isEmpty()) {
                        showAlertDialog("提示", "全部登录已退出");
                        return;
                    }
                    userAdapter.addData(loginUsers);
                    userAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                }
            }
        };
        final ContextThreadAgent agent = new ContextThreadAgent(activity);
        final CloudKeyService service = DeviceCloudKeyService2.getInstance();
        BackgroundTask task = new BackgroundTask() {

            private TypedValueStore logoutUser() {
                TypedValueStore valueStore = new TypedValueStore();
                try {
                    // Sends sessionToken together with this login's uuid to end that single login.
                    // Any PkiException gives null and therefore a failure result.
                    service.saveUserInfo(sessionToken, loginUuid);
                } catch (PkiException e) {
                    e.printStackTrace();
                    valueStore = null;
                }
                return valueStore;
            }

            @Override
            public Object doInBackground() {
                return logoutUser();
            }
        };
        agent.setListener(new ThreadCallback() {
            @Override
            public void onFinished() {

            }

            @Override
            public void onResult(boolean isTaskFinished, Object result) {
                TypedValueStore valueStore = (TypedValueStore) result;
                if (valueStore != null && isTaskFinished) {
                    if (callback != null) {
                        callback.complete(1, null, null, valueStore);
                    }
                } else {
                    if (callback != null) {
                        callback.complete(0, ErrorMessage.getErrorMsg(service.getErrorMessage()), null, null);
                    }
                }
            }
        });
        agent.setTask(task);
        agent.start();

    }

    /**
     * Must be called before wakeUp, which rejects an empty uid with the exit alert.
     */
    public void setCloudKeyUID(String uid) {
        cloudKeyUid = uid;
    }

    /**
     * Titles the shared header and makes its back button leave the screen the same way the alert's
     * close button does: exist() and then opcode 1.
     */
    public void setHeaderViewHolder(CKV3HeaderViewHolder header) {
        header.setTitle("退出登录");
        header.setBackPressOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        exist();
                        if (mListener != null) {
                            mListener.onOperate(1);
                        }
                    }
                });
            }
        });
    }

    /**
     * The listener receives opcode 1 on a normal exit, or BELRERIX_CLOUD_KEY_ILLEGAL_USERTOKEN
     * when the token step fails.
     */
    public void setOperateListener(OperateListener listener) {
        mListener = listener;
    }

    /**
     * Loads the screen in three chained steps, each started only inside the previous step's
     * success callback: refresh user data by uid, get a session token, then list the logins for
     * that token.
     */
    public void wakeUp() {
        if (TextUtils.isEmpty(cloudKeyUid)) {
            showAlertDialog("提示", "账号不能为空");
            return;
        }
        // A new adapter is created on each wake-up, with the uid and this holder as its
        // remove-click listener.
        userAdapter = new LoginUserAdapter(cloudKeyUid, this);

        final WaitDialog dialog = WaitDialog.newInstance(activity);
        dialog.showWaitDialog("提示", "正在进行后台处理，请稍候...");

        // Loading runs only while no operating certificate is set. If one is already present, the
        // wait dialog is dismissed and nothing else happens.
        if (getOperatingCert() == null) {
            refreshUserDataByUID(cloudKeyUid, new BelrerixCloudKeyCallBack() {
                @Override
                public void complete(int code, String msg, Object msgObj) {
                    super.complete(code, msg, (TypedValueStore) msgObj);
                    dialog.dismissWaitDialog();
                    // A failed refresh shows the exit alert with the returned message, so the
                    // screen cannot go on without user data.
                    if (code != 1) {
                        showAlertDialog("提示", msg);
                    } else {
                        // getUserName is read only after the refresh succeeds, so the adapter gets
                        // the refreshed user's name.
                        userAdapter.mLoginName = getUserName();
                        // 首先判断是否还在线
                        final WaitDialog dialog = WaitDialog.newInstance(activity);
                        dialog.showWaitDialog("提示", "正在进行后台处理，请稍候...");
                        BelrerixCloudKeyCallBack callback = new BelrerixCloudKeyCallBack() {
                            @Override
                            public void complete(int code, String msg, final PkiException exp, Object msgObj) {
                                dialog.dismissWaitDialog();
                                // Code 1 means a token was stored in sessionToken. Any failure,
                                // including an account with no bound device, leaves the screen
                                // with BELRERIX_CLOUD_KEY_ILLEGAL_USERTOKEN instead of opcode 1.
                                if (code == 1) {

                                    final WaitDialog dialog1 = WaitDialog.newInstance(activity);
                                    dialog1.showWaitDialog("提示", "正在进行后台处理，请稍候...");
                                    BelrerixCloudKeyCallBack callback = new BelrerixCloudKeyCallBack() {
                                        @Override
                                        public void complete(int code, String msg, PkiException exp, Object msgObj) {
                                            TypedValueStore valueStore = (TypedValueStore) msgObj;
                                            dialog1.dismissWaitDialog();
                                            super.complete(code, msg, exp, valueStore);
                                            if (code == 1) {
                                                // An empty login list leads to the exit alert
                                                // instead of an empty list view.
                                                if (loginUsers == null || loginUsers.isEmpty()) {
                                                    showAlertDialog("提示", "全部登录已退出");
                                                    return;
                                                }
                                                // The adapter is filled and attached only here, so
                                                // the list stays blank until this step succeeds.
                                                userAdapter.clear();
                                                userAdapter.addData(loginUsers);
                                                userListView.setAdapter(userAdapter);
                                            } else {
                                                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    };
                                    final ContextThreadAgent agent = new ContextThreadAgent(activity);
                                    final CloudKeyService service = DeviceCloudKeyService2.getInstance();
                                    BackgroundTask task = new BackgroundTask() {
                                        @Override
                                        public Object doInBackground() {
                                            TypedValueStore valueStore;
                                            valueStore = new TypedValueStore();
                                            try {
                                                // The result goes straight into the loginUsers
                                                // field, which onRemoveClick later indexes by
                                                // position; the store also carries it under key 0.
                                                loginUsers = DeviceCloudKeyService2.getInstance().listLoginInfo(sessionToken);
                                                valueStore.put(0, loginUsers);
                                            } catch (PkiException e) {
                                                e.printStackTrace();
                                                valueStore = null;
                                            }
                                            return valueStore;
                                        }
                                    };
                                    agent.setListener(new ThreadCallback() {
                                        @Override
                                        public void onFinished() {

                                        }

                                        @Override
                                        public void onResult(boolean isTaskFinished, Object result) {
                                            // Same mapping as the other tasks: a non-null store
                                            // from a finished task gives code 1, anything else
                                            // gives code 0 with the service's error text.
                                            TypedValueStore valueStore = (TypedValueStore) result;
                                            if (valueStore != null && isTaskFinished) {
                                                if (callback != null) {
                                                    callback.complete(1, null, null, valueStore);
                                                }
                                            } else {
                                                if (callback != null) {
                                                    callback.complete(0, ErrorMessage.getErrorMsg(service.getErrorMessage()), null, null);
                                                }
                                            }
                                        }
                                    });
                                    agent.setTask(task);
                                    agent.start();
                                } else {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            exist();
                                            if (mListener != null) {
                                                mListener.onOperate(BelrerixCloudKeyConstant.BELRERIX_CLOUD_KEY_ILLEGAL_USERTOKEN);
                                            }
                                        }
                                    });
                                }
                            }
                        };
                        final ContextThreadAgent agent = new ContextThreadAgent(activity);
                        final CloudKeyService service = DeviceCloudKeyService2.getInstance();
                        BackgroundTask task = new BackgroundTask() {
                            private TypedValueStore loadSessionToken() {
                                TypedValueStore valueStore;
                                valueStore = new TypedValueStore();
                                boolean isOnline = false;
                                try {
                                    // The first candidate token comes from getCertSerial for the
                                    // preferred auth user and the operating certificate. It counts
                                    // as online only if it is non-empty and checkAuthState returns
                                    // a value above zero.
                                    String token = DeviceCloudKeyService2.getInstance().getCertSerial(getPreferredAuthUserID(), getOperatingCert());
                                    try {
                                        isOnline = !TextUtils.isEmpty(token) && DeviceCloudKeyService2.getInstance().checkAuthState(token, null) > 0;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // Offline fallback: a replacement token comes from getQrCode,
                                    // which needs the account's bound device id. With no bound
                                    // device, returning null makes the step fail.
                                    if (!isOnline) {
                                        String deviceID = DeviceCloudKeyService2.getInstance().getCloudKeyAccount(getOperatingCert()).getBoundDeviceID();
                                        Log.e("DeviceId", deviceID == null ? "null" : deviceID);
                                        if (TextUtils.isEmpty(deviceID)) {
                                            return null;
                                        }
                                        token = DeviceCloudKeyService2.getInstance().getQrCode(getOperatingCert(), deviceID);
                                        Log.e("LocalToken", token == null ? "null" : "received");
                                    }
                                    // The chosen token, online or from the fallback, is stored
                                    // here. This is the only assignment of sessionToken, and the
                                    // list, remove and logout-all calls all use it.
                                    sessionToken = token;
                                    valueStore.put(0, sessionToken);
                                } catch (PkiException e) {
                                    e.printStackTrace();
                                    valueStore = null;
                                }
                                return valueStore;
                            }

                            @Override
                            public Object doInBackground() {
                                return loadSessionToken();
                            }
                        };
                        agent.setListener(new ThreadCallback() {
                            @Override
                            public void onFinished() {

                            }

                            @Override
                            public void onResult(boolean isTaskFinished, Object result) {
                                TypedValueStore valueStore = (TypedValueStore) result;
                                // A null store here can come from a PkiException or from the
                                // missing-device return. Both reach the callback as code 0, which
                                // leads to the illegal-token exit.
                                if (valueStore != null && isTaskFinished) {
                                    if (callback != null) {
                                        callback.complete(1, null, null, valueStore);
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.complete(0, ErrorMessage.getErrorMsg(service.getErrorMessage()), null, null);
                                    }
                                }
                            }
                        });
                        agent.setTask(task);
                        agent.start();
                    }
                }
            });
        } else {
            // With an operating certificate already present, this is the only step taken.
            dialog.dismissWaitDialog();
        }
    }


    /**
     * Single-method callback the host implements to learn how the screen ended. The opcode values
     * used are 1 and BELRERIX_CLOUD_KEY_ILLEGAL_USERTOKEN.
     */
    public interface OperateListener {
        /**
         * 操作事件发生
         *
         * @param opCode 操作码
         */
        void onOperate(int opCode);
    }

}
