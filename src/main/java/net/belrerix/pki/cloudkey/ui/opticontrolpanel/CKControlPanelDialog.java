/*
 * Builds and runs a full-screen control panel dialog for one cloud key account. It extends
 * CertUserHelper, which holds the operating certificate and handles user selection. newInstance
 * creates the Dialog and sends every button to the shared mOnClick listener. Callers then set the
 * UID and refresh callback before calling show. show turns user selection off in the customer
 * configuration and, when no operating certificate is held, loads the user's data by UID before
 * the dialog appears. Most button handlers first authenticate through mCloudKeyApi and open the
 * matching management screen from that callback.
 */
package net.belrerix.pki.cloudkey.ui.opticontrolpanel;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.cloudkey.R;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyCallBack;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyConfiguration;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyConstant;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyInterface;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyV1;
import net.belrerix.pki.cloudkey.device.DeviceCloudKeyService2;
import net.belrerix.pki.cloudkey.model.mgr.BindUserManger;
import net.belrerix.pki.cloudkey.model.mgr.ModelManager;
import net.belrerix.pki.cloudkey.model.pojo.CloudKeyAccount;
import net.belrerix.pki.cloudkey.thread.ThreadCallback;
import net.belrerix.pki.cloudkey.ui.CertTasks;
import net.belrerix.pki.cloudkey.ui.CertUserHelper;
import net.belrerix.pki.cloudkey.ui.widget.DialogHelper;
import net.belrerix.pki.cloudkey.ui.widget.WaitDialog;
import net.belrerix.pki.cloudkey.utility.AppPrefs;
import net.belrerix.pki.cloudkey.utility.ErrorMessage;
import net.belrerix.pki.cloudkey.utility.TypedValueStore;

/**
 * The view fields and mDialog are assigned only inside newInstance, so an instance must come from
 * there before show, dismiss or any click is handled.
 */
public final class CKControlPanelDialog extends CertUserHelper {

    // UI references.
    public View mBtnAuthMgr;
    public View mBtnBindThis;
    public View mBtnUserSelect;
    public View mBtnRegFace;

    public View mBtnSealSetting;

    public View mBtnEleSignSys;
    public View mViewBtnBack;
    public RelativeLayout mRlMenu;
    public TextView mTxtCloudKeyUID;
    public TextView mTxtVersion;
    /**
     * Created lazily on the first tap of the menu area and reused afterwards; mMenuShowing records
     * whether it is open so a second tap closes it instead of reopening it.
     */
    PopupMenu mPopupMenu;
    boolean    mMenuShowing = false;
    // Ref to activity.
    public WeakReference<AppCompatActivity> mRefActivity;
    /**
     * Owned by this panel; closing it through any path fires the dismiss listener installed in
     * newInstance.
     */
    public Dialog mDialog;

    // Fields
    public String mCloudKeyUID;     // the cloud key uid.

    /**
     * Invoked with code 1 and null message and payload when the back key is released or the back
     * view is clicked.
     */
    public BelrerixCloudKeyCallBack<Void> mRefreshCallBack;   // callback when the dialog is required to refresh data.

    /**
     * One API object per panel, shared by every handler except bind-this-device, which builds its
     * own.
     */
    BelrerixCloudKeyInterface mCloudKeyApi = new BelrerixCloudKeyV1();


    // ================================================================================
    //      Create an instance
    // ================================================================================
    public static CKControlPanelDialog newInstance(AppCompatActivity activityRef) {

        final CKControlPanelDialog instance = new CKControlPanelDialog();
        instance.mRefActivity = new WeakReference<AppCompatActivity>(activityRef);

        // Runs on every newInstance call, before the dialog or any view is created.
        ModelManager.init();

        // new dialog.
        int theme = AppPrefs.getThemeId(instance.mRefActivity.get());
        // The theme id is read from AppPrefs using the activity just stored in the weak reference.
        instance.mDialog = new Dialog(activityRef, theme);
        // Window features must be requested before setContentView below, which is why this
        // precedes the layout inflation.
        instance.mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The key listener only forwards the back key to mRefreshCallBack and lets the dialog
        // handle the key itself.
        instance.mDialog.setOnKeyListener(instance.mOnKeyListener);
        // show() turns user selection off. This listener turns it back on and frees the operating
        // certificate however the dialog closes, including via the back key.
        instance.mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                BelrerixCloudKeyConfiguration.getCustomerConfig().setSelectUserAllow(true);
                // dismiss() also performs both of these steps itself before and after closing the
                // dialog, so on that path they run a second time here.
                instance.exist();
            }
        });

        //Bind UI
        instance.mDialog.setContentView(R.layout.dialog_control_panel);
        // Gives the helper base class the layout's container view and the activity.
        instance.bindView(instance.mDialog.findViewById(R.id.container), activityRef);

        // Each id must exist in dialog_control_panel; a missing one yields null and the
        // setOnClickListener calls below would throw.
        instance.mBtnBindThis = instance.mDialog.findViewById(R.id.view_btn_bind);
        instance.mBtnAuthMgr = instance.mDialog.findViewById(R.id.view_btn_authmgr);
        instance.mBtnRegFace = instance.mDialog.findViewById(R.id.view_btn_reg_face);

        instance.mBtnUserSelect = instance.mDialog.findViewById(R.id.view_btn_user_choose);

        instance.mBtnSealSetting = instance.mDialog.findViewById(R.id.view_btn_seal_mgr);
        instance.mBtnEleSignSys = instance.mDialog.findViewById(R.id.view_btn_ele_sign_sys);

        instance.mRlMenu = (RelativeLayout) instance.mDialog.findViewById(R.id.rl_control_menu);
        instance.mTxtCloudKeyUID = (TextView) instance.mDialog.findViewById(R.id.txt_ck_uid);

        instance.mTxtVersion = (TextView) instance.mDialog.findViewById(R.id.txt_version);

        instance.mViewBtnBack = instance.mDialog.findViewById(R.id.layout_back);


        // Every clickable view shares mOnClick, which dispatches by comparing the clicked view
        // with these fields by identity, so the fields must be assigned first.
        instance.mViewBtnBack.setOnClickListener(instance.mOnClick);

        instance.mBtnAuthMgr.setOnClickListener(instance.mOnClick);

        instance.mBtnBindThis.setOnClickListener(instance.mOnClick);

        instance.mBtnRegFace.setOnClickListener(instance.mOnClick);

        instance.mBtnSealSetting.setOnClickListener(instance.mOnClick);
        instance.mBtnEleSignSys.setOnClickListener(instance.mOnClick);
        instance.mBtnUserSelect.setOnClickListener(instance.mOnClick);

        instance.mRlMenu.setOnClickListener(instance.mOnClick);

        // The version label is a fixed string set here rather than read from the package.
        instance.mTxtVersion.setText("云密钥主程序版本：1.9.0.4_Beta");

        // Set on every newInstance call through the activity held in the weak reference.
        AppPrefs.setPwdCacheAccess(instance.mRefActivity.get(), true);
        return instance;
    }

    /**
     * Re-enables user selection, closes the dialog and frees the operating certificate; closing
     * also triggers the dismiss listener, which repeats the first and last steps.
     */
    public final void dismiss() {
        BelrerixCloudKeyConfiguration.getCustomerConfig().setSelectUserAllow(true);
        mDialog.dismiss();
        exist();
    }

    // ================================================================================
    //      Free resources
    // ================================================================================
    @Override
    public final void exist() {
        // Reached from both dismiss paths, so the operating certificate held by CertUserHelper is
        // released whenever the panel closes.
        freeOperatingCert();
    }


    // ================================================================================
    //      Update the UID view after a user has been selected
    // ================================================================================
    @Override
    public final void onUserSelectDone() {
        // Uses the preferred account chosen in the helper; for example an auth user id of 0 shows
        // that account's UID, while any other value such as 5 hides the label.
        CloudKeyAccount account = getPreferredCloudKeyAccount();//得到点击的CK
        if (account.getAuthUserId() == 0) {
            mTxtCloudKeyUID.setText(account.getCloudKeyUID());
            mTxtCloudKeyUID.setVisibility(View.VISIBLE);
        } else {
            mTxtCloudKeyUID.setVisibility(View.GONE);
        }
    }


    // ================================================================================
    //      mOnKeyListener
    // ================================================================================
    public DialogInterface.OnKeyListener mOnKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Only ACTION_UP is handled, so a single back press refreshes once instead of also
            // firing on ACTION_DOWN.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                if (mRefreshCallBack != null) {
                    mRefreshCallBack.complete(1, null, null);
                }
            }
            // Returning false leaves the event unconsumed, so the Dialog still closes on back and
            // its dismiss listener runs.
            return false;
        }
    };


    // ================================================================================
    //      Operating callback
    // ================================================================================
    public final void setCloudKeyUID(String uid) {
        // Must be set before show, since refreshUserDataByUID and the handlers read it; the
        // auth-manage and bind buttons ignore taps while it is empty.
        mCloudKeyUID = uid;
    }

    public final void setRefreshCallBack(BelrerixCloudKeyCallBack<Void> refreshCallBack) {
        mRefreshCallBack = refreshCallBack;
    }


    // ================================================================================
    //      Launch the dialog
    // ================================================================================
    public final void show() {
        // Selection stays off while the panel is open; the dismiss paths turn it back on.
        BelrerixCloudKeyConfiguration.getCustomerConfig().setSelectUserAllow(false);
        // With a certificate already held the dialog opens at once; otherwise user data is loaded
        // first and the dialog opens only on success.
        if (getOperatingCert() == null) {
            final WaitDialog wait = WaitDialog.newInstance(mRefActivity.get());
            wait.showWaitDialog("提示", "正在加载请稍等...");
            showPWDBufToggleBtn(false);
            // Code 1 is treated as success; any other code shows the message in a long toast and
            // the dialog is not opened.
            refreshUserDataByUID(mCloudKeyUID, new BelrerixCloudKeyCallBack<TypedValueStore>() {

                @Override
                public final void complete(int code, String message, TypedValueStore param) {
                    super.complete(code, message, param);
                    wait.dismissWaitDialog();
                    if (code != 1) {
                        Toast.makeText(mRefActivity.get(), message, Toast.LENGTH_LONG).show();
                    } else {
                        // Refreshes the UID label from the newly loaded data before the dialog
                        // becomes visible.
                        onUserSelectDone();

                        // Account listing runs on a background thread; onPostExecute then runs on
                        // the main thread, where showing a dialog is allowed.
                        new AsyncTask<Void, Void, List<CloudKeyAccount>>() {
                            private List<CloudKeyAccount> loadBoundAccounts() {
                                List<CloudKeyAccount> accounts = new ArrayList<>();
                                try {

                                    //获取APP中绑定的账号
                                    BindUserManger bindUserManger = BindUserManger.getInstance();

                                    Certificate certificate = getOperatingCert();

                                    // Any exception is caught, and the empty list created above is
                                    // returned, so a failed lookup simply shows no selection
                                    // dialog.
                                    accounts = DeviceCloudKeyService2.getInstance().listAccounts(certificate);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return accounts;
                            }

                            @Override
                            protected List<CloudKeyAccount> doInBackground(Void... params) {
                                return loadBoundAccounts();
                            }

                            @Override
                            protected void onPostExecute(List<CloudKeyAccount> cloudKeyAccounts) {
                                super.onPostExecute(cloudKeyAccounts);
                                // Selection is offered only when more than one account is bound: 1
                                // account shows nothing, 2 or more open the local bound-user
                                // dialog for the operating certificate.
                                if (cloudKeyAccounts != null && cloudKeyAccounts.size() > 1) {
                                    showLocalBoundUserSelectDialog(getOperatingCert());
                                }
                            }
                        }.execute();

                        //已经加载完数据，显示窗口
                        if (!mDialog.isShowing()) {
                            // Runs right after execute, so the panel appears before the account
                            // list arrives; the isShowing check avoids a second show call when the
                            // panel is already visible.
                            mDialog.show();
                        }
                    }
                }

            });

        } else {
            // The certificate is already loaded, so no data refresh or account check is done.
            mDialog.show();
        }

    }

    // ================================================================================
    //      OnClickListener
    // ================================================================================
    public View.OnClickListener mOnClick = new View.OnClickListener() {

        @Override
        public final void onClick(View v) {
            //授权管理
            if (v == mBtnAuthMgr) {
                // Keeps an explicit reference to the outer panel for use inside the nested
                // callbacks below.
                final CKControlPanelDialog dialog = CKControlPanelDialog.this;
                if (!TextUtils.isEmpty(dialog.mCloudKeyUID)) {
                    try {
                        // Selection is turned off again for the duration of the authorization
                        // flow.
                        BelrerixCloudKeyConfiguration.getCustomerConfig().setSelectUserAllow(false);
                        // Three steps run in sequence through callbacks: authenticate the UID,
                        // fetch the account for the operating certificate, then open authorization
                        // management.
                        dialog.mCloudKeyApi.BelrerixCloudKeyAuth(dialog.mRefActivity.get(), dialog.mCloudKeyUID, new BelrerixCloudKeyCallBack<Boolean>() {
                            @Override
                            public void complete(int status, String message, Boolean param) {
                                // The null check guards the Boolean before unboxing; a null or
                                // false result counts as failed authentication.
                                if (null != param && param) {
                                    final CertTasks tasks = new CertTasks();
                                    tasks.fetchAccountByCert(dialog.mRefActivity.get(), dialog.getOperatingCert(), new ThreadCallback<CloudKeyAccount>() {
                                        @Override
                                        public void onResult(boolean isNetworkError, CloudKeyAccount response) {
                                            if (response == null) {
                                                // A null account means the lookup failed, and the
                                                // reason comes from the task's last recorded error.
                                                String errorMsg = ErrorMessage.getErrorMsg(tasks.getLastError());
                                                DialogHelper.showMessage(dialog.mRefActivity.get(), "错误", errorMsg);
                                                return;
                                            }

                                            try {
                                                dialog.mCloudKeyApi.BelrerixCloudKeyAuthorizationManage(dialog.mRefActivity.get(), dialog.mCloudKeyUID, new BelrerixCloudKeyCallBack<Void>() {
                                                    @Override
                                                    public void complete(int status, String message, Void param) {
                                                        // Only a non-empty message is reported; the status
                                                        // code itself is not examined here.
                                                        if (!TextUtils.isEmpty(message))
                                                            DialogHelper.showMessage(dialog.mRefActivity.get(), "提示", "遇到错误：" + message);
                                                    }
                                                });
                                            } catch (PkiException e) {
                                                e.printStackTrace();
                                                DialogHelper.showMessage(dialog.mRefActivity.get(), "错误", e.getMessage());
                                            }
                                        }

                                        @Override
                                        public void onFinished() {

                                        }
                                    });

                                } else {
                                    //鉴权失败
                                    if (status != BelrerixCloudKeyConstant.BELRERIX_CLOUD_KEY_USER_CANCEL) {
                                        DialogHelper.showMessage(dialog.mRefActivity.get(), "错误", message);
                                    }
                                }
                            }
                        });
                    } catch (PkiException e) {
                        e.printStackTrace();
                    }
                }
            }

            //绑定此设备
            if (v == mBtnBindThis) {
                if (!TextUtils.isEmpty(mCloudKeyUID)) {
                    // A separate API instance is created for binding; its callback is empty, so
                    // the outcome is not reported in this panel.
                    BelrerixCloudKeyInterface bindCloudKey = new BelrerixCloudKeyV1();
                    try {
                        bindCloudKey.BelrerixCloudKeyBindThisDevice(mRefActivity.get(), mCloudKeyUID, new BelrerixCloudKeyCallBack<Boolean>() {
                            @Override
                            public void complete(int status, String message, Boolean param) {
                            }
                        });
                    } catch (PkiException e) {
                        e.printStackTrace();
                    }
                }
            }

            //返回
            if (v == mViewBtnBack) {
                // The panel closes first, then the caller is told to refresh with code 1, the same
                // signal sent by the back key.
                dismiss();
                if (mRefreshCallBack != null) {
                    mRefreshCallBack.complete(1, null, null);
                }
            }

            if (v == mRlMenu) {

                // On first use the popup is anchored to the menu area and inflated from
                // menu_contrl_panel.
                if (mPopupMenu == null) {
                    mPopupMenu = new PopupMenu(mRefActivity.get(), mRlMenu);
                    mPopupMenu.getMenuInflater().inflate(R.menu.menu_contrl_panel, mPopupMenu.getMenu());
                    mMenuShowing = false;
                }

                // Each tap toggles: if the popup is marked open it is dismissed, otherwise it is
                // shown.
                if (mMenuShowing) {
                    mPopupMenu.dismiss();
                    mMenuShowing = false;
                } else {
                    mPopupMenu.show();
                    mMenuShowing = true;
                }
                // Both listeners are reassigned on every tap; the dismiss listener clears the flag
                // when the popup closes by itself, such as after an outside tap, so the next tap
                // opens it again.
                mPopupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                    @Override
                    public void onDismiss(PopupMenu menu) {
                        mMenuShowing = false;
                    }
                });
                //菜单点击事件
                mPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        //清除密码缓存
                        if (item.getItemId() == R.id.menu_clear_pwd) {
                            try {
                                // The operating certificate's DER encoding identifies which cached
                                // password to clear; any exception is caught and its message is
                                // shown in a toast.
                                mCloudKeyApi.BelrerixCloudKeyClearCurrentPwdBuffer(getOperatingCert().derEncode());
                                Toast.makeText(mRefActivity.get(), "清除成功", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.getMessage();
                                Toast.makeText(mRefActivity.get(), "清除失败,原因:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                            }

                        }

                        //登出管理
                        if (item.getItemId() == R.id.menu_logout_manage) {
                            try {
                                // If logout management reports an illegal user token, the handler
                                // authenticates and then retries logout management once, ignoring
                                // the second result.
                                mCloudKeyApi.BelrerixCloudKeyLogoutManage(mRefActivity.get(), mCloudKeyUID, new BelrerixCloudKeyCallBack<Void>() {
                                    @Override
                                    public void complete(int status, String message, Void param) {
                                        if (status == BelrerixCloudKeyConstant.BELRERIX_CLOUD_KEY_ILLEGAL_USERTOKEN) {
                                            try {
                                                mCloudKeyApi.BelrerixCloudKeyAuth(mRefActivity.get(), mCloudKeyUID, new BelrerixCloudKeyCallBack<Boolean>() {
                                                    @Override
                                                    public void complete(int status, String message, Boolean param) {
                                                        // Authentication failure shows the message unless
                                                        // the user cancelled, and the retry is skipped.
                                                        if (!param) {
                                                            //鉴权失败
                                                            if (status != BelrerixCloudKeyConstant.BELRERIX_CLOUD_KEY_USER_CANCEL) {
                                                                DialogHelper.showMessage(mRefActivity.get(), "错误", message);
                                                            }
                                                            return;
                                                        }

                                                        try {
                                                            mCloudKeyApi.BelrerixCloudKeyLogoutManage(mRefActivity.get(), mCloudKeyUID, new BelrerixCloudKeyCallBack<Void>() {
                                                                @Override
                                                                public void complete(int status, String message, Void param) {

                                                                }
                                                            });
                                                        } catch (PkiException e) {
                                                            e.printStackTrace();
                                                        }


                                                    }
                                                });
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                            } catch (PkiException e) {
                                e.printStackTrace();
                            }
                        }

                        // Returning false reports the item as not consumed by this listener.
                        return false;
                    }
                });


            }


            //注册活体
            if (v == mBtnRegFace) {
                try {
                    // Face registration needs the operating certificate; without one only a long
                    // toast is shown.
                    if (getOperatingCert() == null) {
                        Toast.makeText(mRefActivity.get(), "未能加载证书", Toast.LENGTH_LONG).show();
                    } else {
                        mCloudKeyApi.BelrerixCloudKeyRegisterFace(mRefActivity.get(), getOperatingCert(), new BelrerixCloudKeyCallBack<Boolean>() {
                            @Override
                            public void complete(int status, String s, Boolean aVoid) {
                            }
                        });
                    }
                } catch (PkiException e) {
                    e.printStackTrace();
                }
            }

            // Seal management follows the same pattern: authenticate the UID first, then open seal
            // management only when authentication returns true.
            if (v == mBtnSealSetting) {
                try {
                    mCloudKeyApi.BelrerixCloudKeyAuth(mRefActivity.get(), mCloudKeyUID, new BelrerixCloudKeyCallBack<Boolean>() {
                        @Override
                        public void complete(int status, String s, Boolean param) {
                            if (!param) {
                                //鉴权失败
                                if (status != BelrerixCloudKeyConstant.BELRERIX_CLOUD_KEY_USER_CANCEL) {
                                    // A user cancellation is silent; any other failure shows the
                                    // message returned by authentication.
                                    DialogHelper.showMessage(mRefActivity.get(), "错误", s);
                                }
                                return;
                            }

                            try {
                                mCloudKeyApi.BelrerixCloudKeySealManage(mRefActivity.get(), mCloudKeyUID, new BelrerixCloudKeyCallBack<Void>() {
                                    @Override
                                    public void complete(int i, String s, Void unused) {
                                    }
                                });

                            } catch (PkiException e) {
                                e.printStackTrace();
                            }

                        }
                    });

                } catch (PkiException e) {
                    e.printStackTrace();
                }
            }

            // Same sequence as the seal button, authenticating before opening the signing system,
            // but with a broader catch around the authentication call.
            if (v == mBtnEleSignSys) {
                try {
                    mCloudKeyApi.BelrerixCloudKeyAuth(mRefActivity.get(), mCloudKeyUID, new BelrerixCloudKeyCallBack<Boolean>() {
                        @Override
                        public void complete(int status, String s, Boolean param) {
                            if (!param) {
                                //鉴权失败
                                if (status != BelrerixCloudKeyConstant.BELRERIX_CLOUD_KEY_USER_CANCEL) {
                                    DialogHelper.showMessage(mRefActivity.get(), "错误", s);
                                }
                                return;
                            }

                            try {
                                // The result callback is empty, so the outcome of the
                                // signing-system screen is not handled in this panel.
                                mCloudKeyApi.BelrerixCloudKeyEleSignSys(mRefActivity.get(), mCloudKeyUID, new BelrerixCloudKeyCallBack<Void>() {
                                    @Override
                                    public void complete(int i, String s, Void unused) {

                                    }
                                });

                            } catch (PkiException e) {
                                e.printStackTrace();
                            }

                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            if (v == mBtnUserSelect) {
                // Opens user selection for the current operating certificate.
                showUserSelectDialog(getOperatingCert());
            }
        }
    };

}
