/*
 * Shows the account bound to a cloud-key certificate and manages its cached password, for screens
 * that subclass it. bindView must run first: it creates mBaseWork, mWaitDialog and mCKService and
 * looks up the optional views, which later methods null-check. The three refresh methods each run
 * a BackgroundTask that resolves a certificate and its CloudKeyAccount and reads the cached
 * password. Each stores the account at key 0 and the password at key 1 of a TypedValueStore, and
 * one shared listener turns that store into view updates and a caller callback. The other methods
 * handle user-selection dialogs, password-cache toggle visibility, status text and background
 * AsyncTasks that write password or preference state.
 */
package net.belrerix.pki.cloudkey.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.cloudkey.R;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyCallBack;
import net.belrerix.pki.cloudkey.device.CloudKeyService;
import net.belrerix.pki.cloudkey.device.DeviceCloudKeyService2;
import net.belrerix.pki.cloudkey.model.mgr.PwdBuffManager;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceAuthUserStatus;
import net.belrerix.pki.cloudkey.model.pojo.CloudKeyAccount;
import net.belrerix.pki.cloudkey.thread.BackgroundTask;
import net.belrerix.pki.cloudkey.thread.ContextThreadAgent;
import net.belrerix.pki.cloudkey.thread.ThreadCallback;
import net.belrerix.pki.cloudkey.ui.widget.CKV3CertUserListViewDialog;
import net.belrerix.pki.cloudkey.ui.widget.WaitDialog;
import net.belrerix.pki.cloudkey.utility.AppPrefs;
import net.belrerix.pki.cloudkey.utility.CKLog;
import net.belrerix.pki.cloudkey.utility.ErrorMessage;
import net.belrerix.pki.cloudkey.utility.TypedValueStore;

public abstract class CertUserHelper {
    protected AppCompatActivity mActivity;
    /**
     * Created in bindView; does the network work behind initPwdBuf, both selection dialogs and
     * showPwdError.
     */
    protected CertTasks mBaseWork;
    protected TextView mTxtCertCn;
    protected TextView mTxtCertValid;
    protected TextView mTxtContent;
    protected TextView mViewCertTagExpiredTag;
    protected TextView mViewCertTagNearExpired;
    private final int STAND_BY_INVOKE_WAIT_TIME = 300;
    /**
     * Days before the validity end during which showCertInfo shows the near-expired tag.
     */
    private final int NEAR_EXPIRED_DAY = 30;
    protected View mRootView;
    private CloudKeyService mCKService;
    private CloudKeyAccount mPreferredCloudKeyAccount;
    /**
     * The cached password for the current account, or null when none is cached; the toggle's
     * checked state follows whether it is null.
     */
    private String mPreferredUserPwdBuff;
    /**
     * Callback for the refresh in progress. A new refresh replaces it, and the shared listener
     * clears it after reporting, so each refresh reports at most once.
     */
    private BelrerixCloudKeyCallBack<TypedValueStore> mRefreshCallBack;

    protected TextView mTxtPwdMask;
    protected TextView mTxtUserName;

    protected abstract void exist();

    protected View mViewEditPwdInput;
    protected View mViewBtnPwdBuffToggle;
    protected ToggleButton mTogBtnCheck;
    /**
     * Set by showPWDBufToggleBtn; while false, showPwdMask leaves both password views as they are.
     */
    private boolean needShowTglBtn = true;

    private WaitDialog mWaitDialog;
    /**
     * The certificate the refresh tasks resolved; showCertInfo reads it after a successful
     * refresh, and freeOperatingCert releases it.
     */
    private Certificate mOperatingCert = null;


    /**
     * Returns null before any refresh has set a certificate and after freeOperatingCert.
     */
    public final Certificate getOperatingCert() {
        Log.e("abc", "getOperatingCert");
        return mOperatingCert;
    }

    /**
     * Shared by all three refresh methods, so it depends on each task returning a store with the
     * account at key 0 and the password at key 1, or null on failure.
     */
    private ThreadCallback<TypedValueStore> mRefreshUserTaskListener = new ThreadCallback<TypedValueStore>() {
        @Override
        public void onResult(boolean result, TypedValueStore data) {
            TypedValueStore mTvs = data;
            mWaitDialog.dismissWaitDialog();
            // A null store means the task caught a PkiException. The error text comes from
            // mCKService, so this path needs bindView to have set it.
            if (mTvs == null || !result) {
                if (mRefreshCallBack != null)
                    mRefreshCallBack.complete(0, ErrorMessage.getErrorMsg(mCKService.getErrorMessage()), null, null);
            } else {
                /*
                展示用户隐私码相关选项
                 */
                if (mTogBtnCheck != null) {
                    // No cached password: show the input box and uncheck the toggle. Otherwise
                    // mask the input and check the toggle.
                    if (mTvs.get(1, String.class) == null) {
                        showPwdMask(false);
                        mTogBtnCheck.setChecked(false);
                    } else {
                        showPwdMask(true);
                        mTogBtnCheck.setChecked(true);
                    }
                }

                mPreferredCloudKeyAccount = mTvs.get(0, CloudKeyAccount.class);

                //填充用户信息
                showCertInfo(mOperatingCert);
                if (mTxtUserName != null) setTxtUserName(mPreferredCloudKeyAccount.getName());

                if (mRefreshCallBack != null)
                    mRefreshCallBack.complete(1, null, null, mTvs);
            }
            // Cleared on both the failure and success paths.
            mRefreshCallBack = null;
        }

        @Override
        public void onFinished() {
            // Clears the password field and shows the wait dialog that onResult dismisses.
            mPreferredUserPwdBuff = null;
            mWaitDialog.showWaitDialog("提示", "正在处理...");
        }
    };

    protected final void freeOperatingCert() {
        Log.e("abc", "freeOperatingCert");
        // Nulling after free keeps a second call to this method from freeing the same certificate
        // again.
        if (mOperatingCert != null) mOperatingCert.free();
        mOperatingCert = null;
    }

    protected void setRefreshUserDataCallBack(BelrerixCloudKeyCallBack<TypedValueStore> callBack) {
        mRefreshCallBack = callBack;
    }

    /*
      通过证书刷新用户信息
     */
    public final void refreshUserDataByCert(@NonNull final Certificate cert, BelrerixCloudKeyCallBack<TypedValueStore> callBack) {
        // Takes the certificate from the caller and resolves only the account and cached password
        // for it.
        ContextThreadAgent agent = new ContextThreadAgent(mActivity);
        setRefreshUserDataCallBack(callBack);
        final CloudKeyService cloudKeyService = DeviceCloudKeyService2.getInstance();
        refreshPwdTglBtnShow();

        BackgroundTask task = new BackgroundTask() {
            @Override
            public Object doInBackground() {
                TypedValueStore mTvs = new TypedValueStore();
                PwdBuffManager pwdBuffManager = PwdBuffManager.getInstance();
                try {
                    //获取cloud key
                    mPreferredCloudKeyAccount = cloudKeyService.getCloudKeyAccount(cert);
                    if (mPreferredCloudKeyAccount == null) {
                        throw new PkiException("未能找到用户信息");
                    }

                    //获取缓存密码
                    mPreferredUserPwdBuff = pwdBuffManager.readPwdByCert(mPreferredCloudKeyAccount.getAuthUserId(), cert, mActivity);

                    // Assigned only after the account lookup succeeds, so a failed refresh keeps
                    // the previous operating certificate.
                    mOperatingCert = cert;

                    mTvs.put(0, mPreferredCloudKeyAccount);
                    mTvs.put(1, mPreferredUserPwdBuff);

                    // Only a PkiException is caught; the listener treats the null return as
                    // failure.
                    return mTvs;
                } catch (PkiException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        };
        // Listener and task must both be set before start.
        agent.setListener(mRefreshUserTaskListener);
        agent.setTask(task);
        agent.start();
    }

    /**
     * Resolves the certificate from a user id: stored bytes if readFile returns any, otherwise an
     * import. Unlike the certificate variant, it sets mOperatingCert before the account check, so
     * a later failure still leaves the new certificate in place.
     */
    protected final void refreshUserDataByUID(final String uid, BelrerixCloudKeyCallBack<TypedValueStore> callBack) {
        ContextThreadAgent agent = new ContextThreadAgent(mActivity);
        setRefreshUserDataCallBack(callBack);
        final CloudKeyService cloudKeyService = DeviceCloudKeyService2.getInstance();
        refreshPwdTglBtnShow();

        BackgroundTask task = new BackgroundTask() {
            @Override
            public Object doInBackground() {
                TypedValueStore mTvs = new TypedValueStore();
                PwdBuffManager pwdBuffManager = PwdBuffManager.getInstance();
                try {
                    // 获取用户证书
                    byte[] certBase64 = cloudKeyService.readFile(uid);
                    if (certBase64 != null) {
                        mOperatingCert = new Certificate(certBase64);
                    } else {
                        // Reached only when no stored bytes exist for uid.
                        mOperatingCert = cloudKeyService.importCertificate(uid, null, null);
                    }
                    if (mOperatingCert == null) {
                        throw new PkiException("未能找到云密钥证书信息");
                    }

                    //获取cloud key
                    mPreferredCloudKeyAccount = cloudKeyService.getCloudKeyAccount(mOperatingCert);
                    if (mPreferredCloudKeyAccount == null) {
                        throw new PkiException("未能找到用户信息");
                    }

                    //获取缓存密码
                    mPreferredUserPwdBuff = pwdBuffManager.readPwdByCert(mPreferredCloudKeyAccount.getAuthUserId(), mOperatingCert, mActivity);

                    mTvs.put(0, mPreferredCloudKeyAccount);
                    mTvs.put(1, mPreferredUserPwdBuff);

                    return mTvs;
                } catch (PkiException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        };
        agent.setListener(mRefreshUserTaskListener);
        agent.setTask(task);
        agent.start();
    }

    /**
     * Same steps as refreshUserDataByUID, but the user id first comes from getServerMessage using
     * the QR identity and password. The handler is passed to both that call and the import.
     */
    protected final void refreshUserDataByAuthQrIdentity(final String qrIdentity, final String password, final Handler handler, BelrerixCloudKeyCallBack<TypedValueStore> callBack) {
        final ContextThreadAgent agent = new ContextThreadAgent(mActivity);
        setRefreshUserDataCallBack(callBack);
        final CloudKeyService cloudKeyService = DeviceCloudKeyService2.getInstance();
        refreshPwdTglBtnShow();

        BackgroundTask task = new BackgroundTask() {
            @Override
            public Object doInBackground() {
                TypedValueStore mTvs = new TypedValueStore();
                PwdBuffManager pwdBuffManager = PwdBuffManager.getInstance();
                try {

                    String uid = cloudKeyService.getServerMessage(qrIdentity, password, handler);

                    // 获取用户证书
                    byte[] certBase64 = cloudKeyService.readFile(uid);
                    if (certBase64 != null) {
                        mOperatingCert = new Certificate(certBase64);
                    } else {
                        mOperatingCert = cloudKeyService.importCertificate(uid, null, handler);
                    }
                    if (mOperatingCert == null) {
                        throw new PkiException("未能找到用户信息");
                    }

                    //获取cloud key
                    mPreferredCloudKeyAccount = cloudKeyService.getCloudKeyAccount(mOperatingCert);
                    if (mPreferredCloudKeyAccount == null) {
                        throw new PkiException("未能找到用户信息");
                    }

                    //获取缓存密码
                    mPreferredUserPwdBuff = pwdBuffManager.readPwdByCert(mPreferredCloudKeyAccount.getAuthUserId(), mOperatingCert, mActivity);

                    mTvs.put(0, mPreferredCloudKeyAccount);
                    mTvs.put(1, mPreferredUserPwdBuff);

                    return mTvs;
                } catch (PkiException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        };
        agent.setListener(mRefreshUserTaskListener);
        agent.setTask(task);
        agent.start();
    }

    /**
     * Fetches the cached password through an auth-signature request rather than PwdBuffManager.
     * The returned string, or null, sets the toggle, the mask and mPreferredUserPwdBuff. The
     * optional callback receives true only when a password came back.
     */
    protected void initPwdBuf(final Certificate cert, final BelrerixCloudKeyCallBack<Boolean> callBack) {
        refreshPwdTglBtnShow();
        // Uses its own wait dialog, so it can run alongside a refresh that uses mWaitDialog.
        final WaitDialog waitDialog = WaitDialog.newInstance(mActivity);
        mBaseWork.requestAuthSignature(cert, mActivity, new ThreadCallback<String>() {

            @Override
            public void onResult(boolean result, String data) {
                waitDialog.dismissWaitDialog();
                if (mTogBtnCheck != null) {
                    if (data == null) {
                        showPwdMask(false);
                        mTogBtnCheck.setChecked(false);
                    } else {
                        showPwdMask(true);
                        mTogBtnCheck.setChecked(true);
                    }
                }
                mPreferredUserPwdBuff = data;
                if (callBack != null) {
                    callBack.complete(1, null, mPreferredUserPwdBuff != null);
                }
            }

            @Override
            public void onFinished() {
                mPreferredUserPwdBuff = null;
                // Clears the old password before the request's result replaces it.
                waitDialog.showWaitDialog("提示", "正在后台处理...");
            }
        });
    }

    protected void checkPwdBufToggleBtn() {
        // Flipping the check fires the listener set in bindView, which reverts to the input box
        // when the toggle ends up unchecked.
        mTogBtnCheck.setChecked(!mTogBtnCheck.isChecked());
    }


    //显示用户选择对话框
    public final void showUserSelectDialog(final Certificate cert) {
       // Lists users from the server. Picking one binds it to the certificate, shows its name,
       // reloads the cached password and then calls onUserSelectDone.
       final CKV3CertUserListViewDialog dialog = CKV3CertUserListViewDialog.newInstance(mActivity);
        dialog.mCert = cert;
        dialog.mOnItemClickListener = new CKV3CertUserListViewDialog.OnItemClickListener() {

            @Override
            public void onItemClick(final CKServiceAuthUserStatus userInfo) {
                dialog.dismiss();
                mBaseWork.bindAccount(userInfo.getId(), userInfo.getName(), cert, mActivity, new ThreadCallback<CloudKeyAccount>() {

                    @Override
                    public void onResult(boolean result, CloudKeyAccount userInfoResponse) {
                        // The name and password reload still go ahead on a null response, and
                        // mPreferredCloudKeyAccount becomes null. getUserName and
                        // getPreferredAuthUserID dereference it, so avoid them until a later
                        // refresh sets an account.
                        if (userInfoResponse == null) {
                            Toast.makeText(mActivity, "未能更新用户数据", Toast.LENGTH_LONG).show();
                        }
                        setTxtUserName(userInfo.getName());
                        // initPwdBuf runs asynchronously, so its result may arrive after the
                        // account assignment below.
                        initPwdBuf(cert, null);
                        mPreferredCloudKeyAccount = userInfoResponse;

                        // Subclass hook, called only from this remote-list path and not from the
                        // local-bound dialog.
                        onUserSelectDone();
                    }

                    @Override
                    public void onFinished() {
                        setTxtUserName("正在加载...");
                    }
                });
            }


        };

        dialog.showUserSelectFromRemote();
    }

    //显示用户选择-本地已绑定用户对话框
    public final void showLocalBoundUserSelectDialog(final Certificate cert) {
        // Same bind flow as showUserSelectDialog, but the list holds only users already bound on
        // this device, and onUserSelectDone is not called.
        final CKV3CertUserListViewDialog dialog = CKV3CertUserListViewDialog.newInstance(mActivity);
        dialog.mCert = cert;
        dialog.mOnItemClickListener = new CKV3CertUserListViewDialog.OnItemClickListener() {

            @Override
            public void onItemClick(final CKServiceAuthUserStatus userInfo) {
                dialog.dismiss();
                mBaseWork.bindAccount(userInfo.getId(), userInfo.getName(), cert, mActivity, new ThreadCallback<CloudKeyAccount>() {

                    @Override
                    public void onResult(boolean result, CloudKeyAccount userInfoResponse) {
                        if (userInfoResponse == null) {
                            Toast.makeText(mActivity, "未能更新用户数据", Toast.LENGTH_LONG).show();
                        }
                        setTxtUserName(userInfo.getName());
                        initPwdBuf(cert, null);
                        mPreferredCloudKeyAccount = userInfoResponse;
                    }

                    @Override
                    public void onFinished() {
                        setTxtUserName("正在加载...");
                    }
                });
            }


        };

        // 加载本地已绑定用户列表
        dialog.showUserSelectOfLocalBound();
    }

    /*
    设置展示页面
     */

    // 证书用户
    public void bindView(View rootView, final AppCompatActivity activity) {
        // Every view lookup may return null for layouts that lack the id. The setters below check
        // for that, but isNeedStorePwd, isUsePwdCache and checkPwdBufToggleBtn do not.
        mBaseWork = new CertTasks();
        mRootView = rootView;
        mActivity = activity;

        mWaitDialog = WaitDialog.newInstance(mActivity);
        mCKService = DeviceCloudKeyService2.getInstance();

        mViewBtnPwdBuffToggle = mRootView.findViewById(R.id.pwd_buf_option_group);
        mViewEditPwdInput = mRootView.findViewById(R.id.pwd_edit_group);
        mTxtPwdMask = (TextView) mRootView.findViewById(R.id.txt_pwd_mask);
        mTogBtnCheck = (ToggleButton) mRootView.findViewById(R.id.togbtn_check);
        mTxtContent = (TextView) mRootView.findViewById(R.id.txt_content);
        mTxtUserName = (TextView) mRootView.findViewById(R.id.txt_account);
        mTxtCertCn = (TextView) mRootView.findViewById(R.id.txt_cert_cn);
        mTxtCertValid = (TextView) mRootView.findViewById(R.id.txt_cert_valid);
        // Some layouts hold only a plain View under this id; they have no expired tag to show.
        View expiredTag = mRootView.findViewById(R.id.txt_cert_expired_tag);
        mViewCertTagExpiredTag = expiredTag instanceof TextView ? (TextView) expiredTag : null;
        // Cast directly, so a non-TextView under this id would throw here, unlike the expired tag
        // above.
        mViewCertTagNearExpired = (TextView) mRootView.findViewById(R.id.txt_cert_near_expired_tag);


        if (mViewBtnPwdBuffToggle != null) {
            mViewBtnPwdBuffToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkPwdBufToggleBtn();
                }
            });
        }

        if (mTogBtnCheck != null) {
            mTogBtnCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only the unchecked state changes the views. The mask is shown only when a
                    // refresh or initPwdBuf actually loads a cached password.
                    if (!mTogBtnCheck.isChecked()) {
                        showPwdMask(false);
                    }
                }
            });
        }


        //点击非输入框部分关闭键盘。
        mRootView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //判断触摸的是否为EditText
                if (!(v instanceof EditText)) {
                    // The listener is attached to the root view, so v is the root itself; the
                    // keyboard hides unless the root is an EditText.
                    hideSoftKeyboard(v);
                }
                // Returning false leaves the touch unconsumed, so children still receive it.
                return false;
            }
        });
    }

    public void hideSoftKeyboard(View view) {
        InputMethodManager input = (InputMethodManager)
                mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // findFocus searches the view and its descendants; with no focused view there is no window
        // token to hide against, so nothing happens.
        if (view.findFocus() != null) {
            input.hideSoftInputFromWindow(view.findFocus().getWindowToken(), 0);
        }
    }

    /*
    用户信息展示
     */

    protected final void setCertCn(@NonNull final String value) {
        if (mTxtCertCn == null) return;
        // Values longer than 10 characters become their first 10 plus "...": a 14-character CN
        // shows 10 characters and the ellipsis, so 13 in all.
        String min = ((value.length() > 10) ? value.substring(0, 10) + "..." : value);
        mTxtCertCn.setText(min);
    }

    protected final void setCertValid(@NonNull final String value) {
        if (mTxtCertValid == null) return;
        mTxtCertValid.setText(value);
    }

    /**
     * The guard checks only the expired tag. When that tag is absent, the near-expired tag is
     * never shown either.
     */
    protected final void showCertValidTag(boolean show, boolean nearExpired) {
        if (mViewCertTagExpiredTag == null) return;
        TextView mView = mViewCertTagExpiredTag;
        if (nearExpired) mView = mViewCertTagNearExpired;
        mView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }


    /**
     * Sets the CN first, so it still shows if reading the validity dates throws. Dates are
     * formatted as yyyy-MM-dd in the default locale.
     */
    private void showCertInfo(Certificate cert) {
        setCertCn(cert.getSubjectCN());
        SimpleDateFormat dff = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date start = cert.getValidityStart();
            Date end = cert.getValidityEnd();
            Date current = new Date();

            setCertValid(dff.format(start) + " - " + dff.format(end));
            // Outside the validity window. A not-yet-valid certificate relabels the expired tag;
            // both cases show that tag and skip the near-expiry check.
            if (current.after(end) || current.before(start)) {
                if (current.before(start) && mViewCertTagExpiredTag != null) mViewCertTagExpiredTag.setText("未生效");
                showCertValidTag(true, false); //显示已过期或者未生效
                return;
            }

            // 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms, which exceeds the int maximum of
            // 2,147,483,647. The 24L keeps the product in long arithmetic.
            Date nearEndDate = new Date(end.getTime() - (NEAR_EXPIRED_DAY * 24L * 60 * 60 * 1000)); // 近30天
            // showCertInfo only ever makes tags visible; hiding a tag left from an earlier
            // certificate is up to callers of showCertValidTag.
            if (current.after(nearEndDate)) showCertValidTag(true, true);
        } catch (PkiException e) {
            e.printStackTrace();
        }

    }

    /**
     * Toggles between the masked label and the input group. isUsePwdCache reads the input group's
     * visibility back as the cache-in-use flag.
     */
    public void showPwdMask(boolean show) {
        if (
                mViewEditPwdInput == null || mTxtPwdMask == null ||
                        !needShowTglBtn /*用户选择不使用密码缓存，总是显示为输入框*/
                ) return;

        if (show) {//显示密码隐藏文字
            mViewEditPwdInput.setVisibility(View.GONE);
            mTxtPwdMask.setVisibility(View.VISIBLE);
        } else {//显示密码输入框
            mViewEditPwdInput.setVisibility(View.VISIBLE);
            mTxtPwdMask.setVisibility(View.GONE);
        }
    }

    public final void showErrorMessage(String message) {
        // Null or empty messages are ignored, so earlier text stays. This and showContent differ
        // only in text colour.
        if (mTxtContent != null && !TextUtils.isEmpty(message)) {
            mTxtContent.setText(message);
            mTxtContent.setTextColor(mActivity.getResources().getColor(R.color.warn));
        }
    }

    public final void showContent(String message) {
        if (mTxtContent != null && !TextUtils.isEmpty(message)) {
            mTxtContent.setText(message);
            mTxtContent.setTextColor(mActivity.getResources().getColor(R.color.light_gay));
        }
    }

    public final void setTxtUserName(String name) {
        // Null or empty names are ignored. Longer names are cut to 10 characters plus "..." as in
        // setCertCn.
        if (mTxtUserName == null || TextUtils.isEmpty(name)) {
            return;
        }
        mTxtUserName.setText((name.length() > 10) ? name.substring(0, 10) + "..." : name);
    }


    /**
     * Asks the server for the remaining retry count and shows it. A null count is reported as a
     * network error, 0 or -1 as locked, and any other number as the retries left. Needs a current
     * account for getPreferredAuthUserID.
     */
    public final void showPwdError(Certificate cert) {
        mBaseWork.runCertOperation(getPreferredAuthUserID(), cert, mActivity, new ThreadCallback<Integer>() {
            @Override
            public void onResult(boolean result, Integer data) {
                // On a false result the "fetching" text set in onFinished stays.
                if (!result) return;
                if (data == null) showErrorMessage("网络响应异常");
                else if (data == 0 || data == -1) showErrorMessage("证书用户密码错误。证书已被锁定，请联系客服解锁");
                else showErrorMessage("证书用户密码错误。还有" + data + "次重试机会");
            }

            @Override
            public void onFinished() {
                showErrorMessage("正在获取错误信息...");
            }
        });
    }

    public void showPWDBufToggleBtn(boolean show) {
        if (mViewBtnPwdBuffToggle == null) return;
        mViewBtnPwdBuffToggle.setVisibility((show) ? View.VISIBLE : View.GONE);
        // Recording the choice also stops showPwdMask from changing the password views while the
        // toggle is hidden.
        needShowTglBtn = show;
    }

    protected void onUserSelectDone() {
    }


    /**
     * Both getters dereference the account, so they require a refresh or selection to have set a
     * non-null one.
     */
    public final String getUserName() {
        return mPreferredCloudKeyAccount.getName();
    }

    public final int getPreferredAuthUserID() {
        return mPreferredCloudKeyAccount.getAuthUserId();
    }


    public final CloudKeyAccount getPreferredCloudKeyAccount() {
        return mPreferredCloudKeyAccount;
    }

    protected final void setPreferredCloudKeyAccount(CloudKeyAccount cloudKeyAccount) {
        mPreferredCloudKeyAccount = cloudKeyAccount;
    }

    public final String getPreferredUserPwdBuff() {
        return mPreferredUserPwdBuff;
    }

    public boolean isNeedStorePwd() {
        // The toggle's checked state, read directly from the view.
        return mTogBtnCheck.isChecked();
    }

    public boolean isUsePwdCache() {
        // True when the input group is GONE, which showPwdMask(true) sets.
        return mViewEditPwdInput.getVisibility() != View.VISIBLE;
    }

    // 上报用户选择信息
    public void setUserPreferAuthOperateType(final int authUserId, final Certificate certificate, final int preferOperateType) {
        // Runs in the background and reports nothing to the UI; a result code of zero or less is
        // only logged.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                int resultCode = DeviceCloudKeyService2.getInstance().checkStatus(authUserId, preferOperateType, certificate);
                if (resultCode <= 0) {
                    CKLog.e("abc", "Change user prefer operation type fail");
                }
                return null;
            }
        }.execute();
    }

    /*
   删除本地保存密码
    */
    public void removePwdBuff(final int authId, final Certificate cert) {
        // Calls savePwdByCert with only the auth id and certificate, on a background thread.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                PwdBuffManager.getInstance().savePwdByCert(authId, cert);
                return null;
            }

            @Override
            protected void onProgressUpdate(Object[] values) {
                super.onProgressUpdate((String[]) values);
                CKLog.e("abc", "PWD Back Fail With ");
            }
        }.execute();
    }

    /*
    密码缓存用户交互操作
     */

    private void refreshPwdTglBtnShow() {
        // Three outcomes. With password caching disabled in app prefs, the toggle is hidden and
        // needShowTglBtn stays false for later calls. If the toggle was already hidden by choice,
        // showPwdMask(false) is called. Otherwise the toggle is shown.
        if (mViewBtnPwdBuffToggle == null) return;
        if (!AppPrefs.isPwdCacheAccess(mActivity)) {
            showPWDBufToggleBtn(false);
            return;
        }
        if (!needShowTglBtn) {
            showPwdMask(false);
            return;
        }
        mViewBtnPwdBuffToggle.setVisibility(View.VISIBLE);
    }

    /**
     * Writes the password for this auth user and certificate in the background. A PkiException is
     * logged and its message published, which onProgressUpdate then logs.
     */
    public void buffPwd(final int authUserId, final String pwd, final Certificate certificate) {
        new AsyncTask<Void, String, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                CKLog.e("abc", "PwdBuff Start");
                PwdBuffManager buffManager = PwdBuffManager.getInstance();
                try {
                    buffManager.writePwd(mActivity, authUserId, certificate, pwd);
                } catch (PkiException e) {
                    e.printStackTrace();
                    publishProgress(e.getMessage());
                }
                CKLog.e("abc", "PwdBuff Done");
                return null;
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
                CKLog.e("abc", "PWD Back Fail With ");
            }
        }.execute();
    }
}
