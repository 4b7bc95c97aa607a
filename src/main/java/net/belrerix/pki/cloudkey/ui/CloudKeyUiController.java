/*
 * Shows and drives the cloud-key dialogs of one activity: a single themed Dialog holds a
 * ViewFlipper of eight pages, and each page is run by its own view holder. Each start method
 * stores the caller's callback in a field, builds the dialog on first use, wires the page's holder
 * back to this controller and flips to that page. The holders then call the listener methods here,
 * which complete the stored callback and dismiss the dialog. startVerify and
 * signDirectWithCloudKeyQRV2 choose an auth flow from a verify type on a fresh UI object made by
 * CloudKeyUiFactory, and report to the observer. startFaceRegister chains a background account
 * fetch, a certificate parse, an optional user pick, face capture and an image upload.
 */
package net.belrerix.pki.cloudkey.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.lang.ref.WeakReference;
import java.util.List;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.cloudkey.R;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyConstant;
import net.belrerix.pki.cloudkey.common.IBelrerixCloudKeyV3UI;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyCallBack;
import net.belrerix.pki.cloudkey.model.mgr.BindUserManger;
import net.belrerix.pki.cloudkey.model.mgr.ModelManager;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceAuthUserStatus;
import net.belrerix.pki.cloudkey.model.pojo.CloudKeyAccount;
import net.belrerix.pki.cloudkey.model.pojo.CloudKeyQRV2;
import net.belrerix.pki.cloudkey.thread.ThreadCallback;
import net.belrerix.pki.cloudkey.ui.authmgr.CKV3AuthMgrViewHolder;
import net.belrerix.pki.cloudkey.ui.elesignsys.CKV3EleSignSysViewHolder;
import net.belrerix.pki.cloudkey.ui.logoutmanage.CKV3LogoutManageViewHolder;
import net.belrerix.pki.cloudkey.ui.opticontrolpanel.CKControlPanelDialog;
import net.belrerix.pki.cloudkey.ui.sealmgr.CKV3SealMgrViewHolder;
import net.belrerix.pki.cloudkey.ui.widget.CKV3BindConfirmViewHolder;
import net.belrerix.pki.cloudkey.ui.widget.CKV3BindDoneViewHolder;
import net.belrerix.pki.cloudkey.ui.widget.CKV3CertUserListViewDialog;
import net.belrerix.pki.cloudkey.ui.widget.CKV3HeaderViewHolder;
import net.belrerix.pki.cloudkey.ui.widget.CKV3PinInputAndFaceAuthViewHolder;
import net.belrerix.pki.cloudkey.ui.widget.CKV3PinInputAuthViewHolder;
import net.belrerix.pki.cloudkey.ui.widget.CKV3PinInputBindViewHolder;
import net.belrerix.pki.cloudkey.ui.widget.CKV3PinInputBindViewHolderBackListener;
import net.belrerix.pki.cloudkey.ui.widget.CloudKeySmsViewHolder;
import net.belrerix.pki.cloudkey.ui.widget.WaitDialog;
import net.belrerix.pki.cloudkey.ui.facelogin.FaceDetectCallback;
import net.belrerix.pki.cloudkey.ui.facelogin.TakeFacePicDialog;
import net.belrerix.pki.cloudkey.utility.AppPrefs;
import net.belrerix.pki.cloudkey.utility.BitFlags;
import net.belrerix.pki.cloudkey.utility.DeviceInfoUtil;
import net.belrerix.pki.cloudkey.utility.ErrorMessage;
import net.belrerix.pki.cloudkey.utility.JsonUtil;
import net.belrerix.pki.cloudkey.utility.TypedValueStore;

/**
 * Implements the OperateListener of every page holder, so all holders report to the same instance
 * and share its dialog, flipper and callback fields. A start method must run before a holder
 * callback arrives, because the callbacks dismiss the dialog that initDialog creates.
 */
public final class CloudKeyUiController extends ObserverDispatcher implements DialogInterface.OnKeyListener, IBelrerixCloudKeyV3UI,
        CKV3AuthMgrViewHolder.OperateListener, CKV3EleSignSysViewHolder.OperateListener, CKV3LogoutManageViewHolder.OperateListener,
        CKV3SealMgrViewHolder.OperateListener, CKV3BindConfirmViewHolder.OperateListener, CKV3BindDoneViewHolder.OperateListener,
        CKV3PinInputAndFaceAuthViewHolder.OperateListener, CKV3PinInputAuthViewHolder.OperateListener,
        CKV3PinInputBindViewHolder.OperateListener {
    /**
     * The no-argument Handler constructor binds to the Looper of the constructing thread, so this
     * controller must be built on a thread that has one. The override only returns the superclass
     * result.
     */
    private Handler messageHandler = new Handler(){
        @Override
        public final String getMessageName(final Message message) {
            return super.getMessageName(message);
        }
    };
    /**
     * Flipper child indices, 0 to 7. initDialog adds each page view at its index, and every
     * setDisplayedChild call depends on those positions matching these values.
     */
    final private int PAGE_PIN_AUTH = 0x00;
    final private int PAGE_SMS_AUTH = 0x01;
    final private int PAGE_BIND_CONFIRM = 0x02;
    final private int PAGE_BIND_DONE = 0x03;
    final private int PAGE_AUTH_MGR = 0x04;
    final private int PAGE_SEAL_MGR = 0x05;
    private final int PAGE_ELE_SIGN_SYS = 0x06;
    private final int PAGE_LOGOUT_MANAGE = 0x07;

    /**
     * Receives the results of startVerify and signDirectWithCloudKeyQRV2, which call it without a
     * null check, so setCloudKeyUIObserver must run before either of them.
     */
    CloudKeyUiObserver observer2;

    /**
     * Built once by initDialog and reused by every flow. Completion paths dismiss it but never
     * discard it, so later start calls show the same instance with its pages already inflated.
     */
    private Dialog dialog;
    /**
     * One completion callback per management flow. Each start method overwrites its field, so only
     * the most recent caller of a flow is notified.
     */
    private BelrerixCloudKeyCallBack<Void> sealCallback;
    private BelrerixCloudKeyCallBack<Void> authCallback;
    private BelrerixCloudKeyCallBack<Void> eleSignCallback;
    private BelrerixCloudKeyCallBack<Void> logoutCallback;

    /**
     * Together with pinAuthHolder, these holders work on views inflated in initDialog. They stay
     * null until the first start call builds the dialog.
     */
    private CKV3PinInputAndFaceAuthViewHolder faceAuthHolder;
    private CloudKeySmsViewHolder smsAuthHolder;
    private CKV3PinInputBindViewHolder pinBindHolder;

    private CKV3HeaderViewHolder headerHolder;
    private CKV3BindConfirmViewHolder bindConfirmHolder;
    private CKV3PinInputAuthViewHolder pinAuthHolder;
    private CKV3SealMgrViewHolder sealMgrHolder;
    private CKV3AuthMgrViewHolder authMgrHolder;
    private CKV3BindDoneViewHolder bindDoneHolder;
    private CKV3EleSignSysViewHolder eleSignHolder;
    private CKV3LogoutManageViewHolder logoutHolder;
    private ViewFlipper pageFlipper;

    /**
     * verifyCallback is completed by onAuthDone (PIN, bio and face auth), and bindCallback by
     * finishCallback (bind flows). A later start call replaces any earlier callback.
     */
    private BelrerixCloudKeyCallBack<Boolean> verifyCallback;
    private BelrerixCloudKeyCallBack<Boolean> bindCallback;

    /**
     * Progress dialog shown while background tasks run. It is created in the constructor and
     * shared by every flow and by the back-key handler.
     */
    WaitDialog waitDialog;
    /**
     * Weak reference to the host activity. Every use reads it through get() at the moment it is
     * needed, so the controller itself does not keep the activity reachable.
     */
    WeakReference<AppCompatActivity> activityRef;

    /**
     * The wait dialog is created at once, while the main dialog and its pages wait until the first
     * start call runs initDialog.
     */
    CloudKeyUiController(@NonNull AppCompatActivity activity) {
        activityRef = new WeakReference<>(activity);
        waitDialog = WaitDialog.newInstance(activityRef.get());
    }

    /**
     * Completes bindCallback. Success reports code 1, a null message and true. Failure reports the
     * error's localCode, or 0 when the error or its code is null, along with the message from
     * ErrorMessage.getErrorMsg. Example: an error whose localCode is null gives complete(0, msg,
     * false). With no bindCallback it returns at once, and the dialog stays open.
     */
    private void finishCallback(boolean isSuccess, ErrorMessage mErrorMessage) {
        if (null == bindCallback) {
            return;
        }
        String msg = null;
        int code = 0;
        if (mErrorMessage != null) {
            msg = ErrorMessage.getErrorMsg(mErrorMessage);
            // localCode is a boxed Integer, so this null check keeps the unboxing into an int from
            // throwing.
            code = mErrorMessage.localCode == null ? 0 : mErrorMessage.localCode;
        }
        if (!isSuccess) {
            bindCallback.complete(code, msg, false);
        } else {
            bindCallback.complete(1, null, true);
        }
        dialog.dismiss();
    }
    /**
     * init Dialog View
     *
     * @param keyListener key listener of the dialog
     */
    private void initDialog(DialogInterface.OnKeyListener keyListener) {
        // The dialog is built only once, so the key listener passed on the first call is the one
        // installed. Listeners passed by later calls never reach the dialog.
        if (dialog != null) {
            return;
        }
        Context mContext = activityRef.get();
        ModelManager.getInstance();
        // The dialog and the inflater below both take their theme from AppPrefs.getThemeId, so the
        // pages match the dialog's style.
        dialog = new Dialog(mContext, AppPrefs.getThemeId(activityRef.get()));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // This layout supplies the flipper_root and main_title views that are looked up next.
        dialog.setContentView(R.layout.root_container_v3);
        dialog.setOnKeyListener(keyListener);

        //ViewFlipper
        pageFlipper = dialog.findViewById(R.id.flipper_root);


        // The title bar lives in the dialog layout, not in any page. One headerHolder wraps it,
        // and each page receives that holder through setHeaderViewHolder.
        View holderTitleView = dialog.findViewById(R.id.main_title);
        //inflate the pages with the dialog theme
        ModelManager.getInstance();
        // Wrapping the context in the theme makes views inflated here use the dialog theme rather
        // than the activity theme.
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(mContext,
                AppPrefs.getThemeId(activityRef.get())));
        // Each page is inflated with no parent and attachToRoot false, so its layout params stay
        // unresolved until addView places it in the flipper.
        View pwdAuthView = inflater.inflate(R.layout.input_pin_auth, null, false);
        View smsAuthView = inflater.inflate(R.layout.input_sms_auth, null, false);
        View bindConfirmView = inflater.inflate(R.layout.bind_confirm, null, false);
        View bindDoneView = inflater.inflate(R.layout.bind_done, null, false);
        View authMgrView = inflater.inflate(R.layout.auth_mgr, null, false);

        View sealMgrView = inflater.inflate(R.layout.seal_mgr, null, false);
        View eleSignSysView = inflater.inflate(R.layout.ele_sign_sys_view, null, false);
        View logoutManageView = inflater.inflate(R.layout.logout_manage, null, false);
        // All three holders wrap the same pwdAuthView. PIN auth, PIN-plus-face auth and PIN bind
        // therefore share page PAGE_PIN_AUTH, and the start method that ran last decides how it
        // looks.
        faceAuthHolder = CKV3PinInputAndFaceAuthViewHolder.newInstance(activityRef.get(), pwdAuthView);
        pinAuthHolder = CKV3PinInputAuthViewHolder.newInstance(activityRef.get(), pwdAuthView);
        pinBindHolder = CKV3PinInputBindViewHolder.newInstance(activityRef.get(), pwdAuthView);

        smsAuthHolder = CloudKeySmsViewHolder.create(activityRef.get(), smsAuthView);
        bindConfirmHolder = CKV3BindConfirmViewHolder.newInstance(activityRef.get(), bindConfirmView);

        //create header holder
        headerHolder = CKV3HeaderViewHolder.newInstance(holderTitleView);

        bindDoneHolder = CKV3BindDoneViewHolder.newInstance(activityRef.get(), bindDoneView);
        eleSignHolder = CKV3EleSignSysViewHolder.newInstance(activityRef.get(), eleSignSysView);
        logoutHolder = CKV3LogoutManageViewHolder.newInstance(activityRef.get(), logoutManageView);

        //create auth mgrview Holder
        authMgrHolder = CKV3AuthMgrViewHolder.newInstance(activityRef.get(), authMgrView);

        //create Seal Manage Holder
        sealMgrHolder = CKV3SealMgrViewHolder.newInstance(activityRef.get(), sealMgrView);
        // addView(view, index) needs the index to be at most the current child count. Adding the
        // pages in ascending order 0 to 7 leaves each one exactly at its constant.
        pageFlipper.addView(pwdAuthView, PAGE_PIN_AUTH);
        pageFlipper.addView(smsAuthView, PAGE_SMS_AUTH);
        pageFlipper.addView(bindConfirmView, PAGE_BIND_CONFIRM);
        pageFlipper.addView(bindDoneView, PAGE_BIND_DONE);
        pageFlipper.addView(authMgrView, PAGE_AUTH_MGR);
        pageFlipper.addView(sealMgrView, PAGE_SEAL_MGR);
        pageFlipper.addView(eleSignSysView, PAGE_ELE_SIGN_SYS);
        pageFlipper.addView(logoutManageView, PAGE_LOGOUT_MANAGE);
    }

    /**
     * Runs PIN auth: it gives the shared header, the QR data, this listener and the preset PIN to
     * pinAuthHolder, then calls wakeUp before flipping to the page. The isShowing check lets the
     * method be called while the dialog is already open.
     */
    private void showPinAuth(CloudKeyQRV2 qrData, String pin) {
        initDialog(this);
        applyPageAnimation();

        CKV3PinInputAuthViewHolder pad = pinAuthHolder;
        CKV3HeaderViewHolder holder = this.headerHolder;
        pad.setHeaderViewHolder(holder);
        pinAuthHolder.mQRData = qrData;
        pinAuthHolder.mOperateListener = this;

        pinAuthHolder.mPresetPwd = pin;
        pinAuthHolder.wakeUp();
        pageFlipper.setDisplayedChild(PAGE_PIN_AUTH);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Unlike showPinAuth, this switches the page before configuring the holder and calls show
     * without checking isShowing.
     */
    private void showBindConfirm(final CloudKeyQRV2 qrData) {
        initDialog(this);
        applyPageAnimation();
        pageFlipper.setDisplayedChild(PAGE_BIND_CONFIRM);
        bindConfirmHolder.setHeaderViewHolder(this.headerHolder);
        bindConfirmHolder.setQrData(qrData);
        bindConfirmHolder.mOperateListener = this;
        dialog.show();
    }

    /**
     * Loads fresh left-in and left-out animations each time. Every caller runs it before
     * setDisplayedChild, so the page change that follows is animated.
     */
    private void applyPageAnimation() {
        Animation enterAnim = AnimationUtils.loadAnimation(activityRef.get(), R.anim.left_in);
        Animation outAnim = AnimationUtils.loadAnimation(activityRef.get(), R.anim.left_out);
        pageFlipper.setInAnimation(enterAnim);
        pageFlipper.setOutAnimation(outAnim);
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // Reacts only to ACTION_UP, so a single back press, which sends both a down and an up
        // event, runs the cancel logic once.
        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
            Log.d("belrerix_debug", "BackPress");
            // Builds a user-cancel error, which is passed to both the verify path and the bind
            // path below.
            ErrorMessage BackPress = new ErrorMessage();
            BackPress.setLocalCode(BelrerixCloudKeyConstant.BELRERIX_CLOUD_KEY_USER_CANCEL);
            waitDialog.dismissWaitDialog();
            // pinAuthHolder is null only before initDialog has run. When it exists, its own wait
            // dialog is closed as well as the shared one.
            if (null != pinAuthHolder) {
                pinAuthHolder.mWaitDialog.dismissWaitDialog();
            }
            // Notifies both flows because this listener serves PIN auth, face auth and bind.
            // onAuthDone and finishCallback each do nothing when their callback field is null.
            onAuthDone(false, BackPress);
            finishCallback(false, BackPress);
        }
        // Returning false leaves the key event unconsumed, so the Dialog's default back handling
        // still runs.
        return false;
    }

    @Override
    public final void onAuthOperateDone() {
        if (null != authCallback) {
            authCallback.complete(1, null, null);
        }
        dialog.dismiss();
    }

    @Override
    public final void onOperate(int which) {
        if (null != logoutCallback) {
            logoutCallback.complete(which, null, null);
        }
        dialog.dismiss();
    }

    @Override
    public final void onPrepareDone(final CloudKeyQRV2 authAccount, ErrorMessage errorMessage) {
        dialog.dismiss();
        if (null != authAccount) {
            startBindDirectly(authAccount, bindCallback);
        } else {
            finishCallback(false, errorMessage);
        }
    }

    @Override
    public final void onCancel() {
        if (null != sealCallback) {
            sealCallback.complete(1, null, null);
        }
        dialog.dismiss();
    }

    @Override
    public final void onRegisterDone(boolean success, ErrorMessage rspError) {
        applyPageAnimation();

        if (success) {
            bindDoneHolder.positive();
        } else {
            bindDoneHolder.negative(ErrorMessage.getErrorMsg(rspError));
            bindDoneHolder.mLastError = rspError;
        }
        // Guards both null levels before unboxing localCode, so a missing error or missing code
        // simply skips the cancel branch.
        if (rspError != null && rspError.localCode != null && rspError.localCode.intValue() == BelrerixCloudKeyConstant.BELRERIX_CLOUD_KEY_USER_CANCEL) {
            finishCallback(false, rspError);
            dialog.dismiss();
        }
        bindDoneHolder.setHeaderViewHolder(this.headerHolder);
        bindDoneHolder.mOperateListener = this;
        pageFlipper.setDisplayedChild(PAGE_BIND_DONE);
    }

    @Override
    public final void onBindConfirmDone(boolean success, ErrorMessage errorMessage) {
        applyPageAnimation();
        boolean bindStarted = false;
        if (success) {
            bindDoneHolder.positive();
            CloudKeyAccount account;
            // bindSuccessAndGetBindAccount is called a second time on the next line to read the
            // same account, so it must give the same result on repeated calls.
            if (bindConfirmHolder.bindSuccessAndGetBindAccount() != null) {
                account = bindConfirmHolder.bindSuccessAndGetBindAccount();
            } else {
                account = pinBindHolder.bindSuccessAndGetBindAccount();
            }
            Log.e("abc", "Device Info ="
                    + JsonUtil.toJsonObject(DeviceInfoUtil.collectDeviceInfo(activityRef.get())).toString());

            if (account == null) {
                // Replaces the incoming error, so with no account found the negative page shows
                // local error 13 rather than the caller's error.
                errorMessage = ErrorMessage.genLocalErrorMessage(13);
            } else {
                try {
                    BindUserManger manager = BindUserManger.getInstance();
                    manager.setBindUser(account, activityRef.get());
                    bindStarted = true;
                } catch (PkiException e) {
                    errorMessage = ErrorMessage.genLocalErrorMessage(BelrerixCloudKeyConstant.BELRERIX_CLOUD_KEY_FAIL);
                    // Appends the PkiException message to the generic failure text so it appears
                    // on the bind-done page.
                    errorMessage.localMsg = errorMessage.localMsg + "，错误信息：" + e.getMessage();
                    e.printStackTrace();
                }
            }
        }
        // Runs after positive() when success was reported but storing the account failed, so
        // negative() replaces the positive state set a few lines above.
        if (!bindStarted) {
            bindDoneHolder.negative(ErrorMessage.getErrorMsg(errorMessage));
            bindDoneHolder.mLastError = errorMessage;
        }
        if (errorMessage != null && errorMessage.localCode != null && errorMessage.localCode.intValue() == BelrerixCloudKeyConstant.BELRERIX_CLOUD_KEY_USER_CANCEL) {
            finishCallback(false, errorMessage);
            dialog.dismiss();
        }
        bindDoneHolder.setHeaderViewHolder(this.headerHolder);
        bindDoneHolder.mOperateListener = this;
        pageFlipper.setDisplayedChild(PAGE_BIND_DONE);
    }

    @Override
    public final void onAuthDone(boolean success, ErrorMessage errorMsg) {
        dialog.dismiss();
        String errMsg = null;
        if (success) {
            if (null != verifyCallback){
                verifyCallback.complete(1, null, success);
            }
        } else {
            int code = 0;
            if (errorMsg != null) {
                errMsg = ErrorMessage.getErrorMsg(errorMsg);
                code = errorMsg.localCode == null ? 0 : errorMsg.localCode;
            }
            if (null != verifyCallback){
                verifyCallback.complete(code, errMsg, success);
            }
        }
    }


    @Override
    public final void onBindOperateDone(boolean isSuccess, ErrorMessage mErrorMessage) {
        finishCallback(isSuccess, mErrorMessage);
        dialog.dismiss();
    }

    @Override
    public final void onFaceAuthDone(boolean success, ErrorMessage errorMsg) {
        onAuthDone(success, errorMsg);
    }

    @Override
    public final void startAuthorizationApply(String string, final BelrerixCloudKeyCallBack<Void> callback) {
        initDialog(new BackPressListener(new Runnable() {
            @Override
            public void run() {
                authMgrHolder.back();
            }
        }));
        applyPageAnimation();
        pageFlipper.setDisplayedChild(PAGE_AUTH_MGR);
        authMgrHolder.setHeaderViewHolder(this.headerHolder);
        authMgrHolder.setCloudKeyAccount(string);
        authMgrHolder.setOperateListener(this);
        // Set before wakeUp so the holder sees the entry mode when it starts;
        // startAuthorizationManage uses 0 instead.
        authMgrHolder.mStartIndex = 1;
        authMgrHolder.wakeUp();
        authCallback = callback;
        // Non-cancelable, so neither a touch outside nor the default back handling closes the
        // dialog; only the holder's own exit path does.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void startAuthorizationManage(String string, final BelrerixCloudKeyCallBack<Void> callback) {
        initDialog(new BackPressListener(new Runnable() {
            @Override
            public void run() {
                authMgrHolder.back();
            }
        }));
        applyPageAnimation();
        pageFlipper.setDisplayedChild(PAGE_AUTH_MGR);
        authMgrHolder.setHeaderViewHolder(this.headerHolder);
        authMgrHolder.setCloudKeyAccount(string);
        authMgrHolder.setOperateListener(this);
        //set the way of enter Auth Manage Holder, 0 is the normal operate entrance
        authMgrHolder.mStartIndex = 0;
        authMgrHolder.wakeUp();
        authCallback = callback;
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public final void startSealManage(String string, final BelrerixCloudKeyCallBack<Void> callback) {
        initDialog(new BackPressListener(new Runnable() {
            @Override
            public void run() {
                onCancel();
            }
        }));
        applyPageAnimation();
        pageFlipper.setDisplayedChild(PAGE_SEAL_MGR);
        sealMgrHolder.mCloudKeyUID = string;
        sealMgrHolder.mOperateListener = this;
        CKV3SealMgrViewHolder holder = this.sealMgrHolder;
        CKV3HeaderViewHolder headerHolder = this.headerHolder;
        holder.setHeaderViewHolder(headerHolder);
        sealMgrHolder.wakeUp();
        this.sealCallback = callback;
        dialog.show();
    }

    @Override
    public final void showCloudKeyControlPanel(String cloudKeyUid, final BelrerixCloudKeyCallBack<Void> refreshCallback) {
        AppCompatActivity activity = this.activityRef.get();
        CKControlPanelDialog panelDialog = CKControlPanelDialog.newInstance(activity);
        panelDialog.mCloudKeyUID = cloudKeyUid;
        panelDialog.mRefreshCallBack = refreshCallback;
        panelDialog.show();
    }

    @Override
    public void setCloudKeyUIObserver(CloudKeyUiObserver observer) {
        this.observer2 = observer;
    }

    @Override
    public void startPwdWithDeviceAuth(@NonNull CloudKeyQRV2 qrData, String pwd, BelrerixCloudKeyCallBack<Boolean> callback) {
        this.verifyCallback = callback;
        this.showPinAuth(qrData, pwd);
    }

    @Override
    public void startBindBioAndDevice(@NonNull CloudKeyQRV2 qrData, BelrerixCloudKeyCallBack<Boolean> callback) {
        //设置最新的绑定回掉
        this.bindCallback = callback;
        this.showBindConfirm(qrData);
    }

    @Override
    public void startFaceAuth(@NonNull final CloudKeyQRV2 qrData, String presetPassword, final BelrerixCloudKeyCallBack<Boolean> authResultCallBack) {
        this.verifyCallback = authResultCallBack;

        initDialog(this);
        applyPageAnimation();
        CKV3PinInputAndFaceAuthViewHolder holder = this.faceAuthHolder;
        CKV3HeaderViewHolder headerHolder = this.headerHolder;
        holder.setHeaderViewHolder(headerHolder);
        faceAuthHolder.setQRData(qrData);
        faceAuthHolder.mOperateListener = this;
        faceAuthHolder.mPresetPwd = presetPassword;
        CKV3PinInputAndFaceAuthViewHolder faceHolder = this.faceAuthHolder;
        // Any exception from reinitialising the views is only printed, and the page is still shown
        // in whatever state it reached.
        try {
            faceHolder.initView(faceHolder.mRootView);
            faceHolder.mBtnOk.setText("刷脸验证");
            // isEmpty is true for both null and "". A preset password is filled in and locked,
            // otherwise the field stays editable.
            if (!TextUtils.isEmpty(faceHolder.mPresetPwd)) {
                faceHolder.mEditPwd.setText(faceHolder.mPresetPwd);
                faceHolder.mEditPwd.setEnabled(false);
            } else {
                faceHolder.mEditPwd.setEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        pageFlipper.setDisplayedChild(PAGE_PIN_AUTH);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void startDeviceBind(String aid, BelrerixCloudKeyCallBack<Boolean> bindCallback) {
        this.bindCallback = bindCallback;
        this.initDialog(this);
        applyPageAnimation(); //设置页面切换动画
        pageFlipper.setDisplayedChild(PAGE_PIN_AUTH);
        CKV3PinInputBindViewHolder pinBindViewHolder = this.pinBindHolder;
        CKV3HeaderViewHolder headerViewHolder = this.headerHolder;
        headerViewHolder.setTitle("云密钥设备绑定");
        // The back handling here goes through the header button, not through the dialog key
        // listener, which stays whatever the first initDialog call installed.
        headerViewHolder.setBackPressOnClick(new CKV3PinInputBindViewHolderBackListener(pinBindViewHolder));
        this.pinBindHolder.mOperateListener = this;
        CKV3PinInputBindViewHolder bindHolder = this.pinBindHolder;
        try {
            bindHolder.initView(bindHolder.mRootView);//初始化界面
            bindHolder.mViewBtnSelectOperate.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Called with a null second argument after the views are set up and before the dialog is
        // shown.
        this.pinBindHolder.prepareToBind(aid, null);
        dialog.show();
    }

    @Override
    public void startBindDirectly(final CloudKeyQRV2 qrData, final BelrerixCloudKeyCallBack<Boolean> bindCallback) {
        //设置最新的绑定回掉
        this.bindCallback = bindCallback;
        this.showBindConfirm(qrData);
    }

    @Override
    public void startVerify(@NonNull final int verifyType, String algData, String url, final String presetPwd) {
        IBelrerixCloudKeyV3UI ui = CloudKeyUiFactory.createCloudKeyV3Ui(activityRef.get());
        CloudKeyQRV2 scrData = new CloudKeyQRV2();
        scrData.setL(verifyType);
        scrData.setQ(algData);
        scrData.setU(url);
        if (verifyType == 8) {
            ui.startFaceAuth(scrData, presetPwd, new BelrerixCloudKeyCallBack<Boolean>() {
                @Override
                public void complete(int resultCode, String msg, Boolean verified) {
                    ErrorMessage message = null;
                    // Unboxes verified directly. On failure the result code becomes a local
                    // ErrorMessage for the observer.
                    if (!verified) {
                        message = ErrorMessage.genLocalErrorMessage(resultCode);
                    }
                    observer2.verifyDone(verified, presetPwd, message);
                }
            });
        } else if (verifyType == 16) {
            ui.startPwdWithDeviceAuth(scrData, presetPwd, new BelrerixCloudKeyCallBack<Boolean>() {
                @Override
                public void complete(int resultCode, String msg, Boolean verified) {
                    ErrorMessage message = null;
                    if (!verified) {
                        message = ErrorMessage.genLocalErrorMessage(resultCode);
                    }
                    observer2.verifyDone(verified, presetPwd, message);
                }
            });
        } else if (BitFlags.hasFlag(verifyType, 64)
                || BitFlags.hasFlag(verifyType, 32)
                || BitFlags.hasFlag(verifyType, 8)) {
            ui.startBioWithDeviceAuth(scrData, presetPwd, new BelrerixCloudKeyCallBack<Boolean>() {
                @Override
                public void complete(int resultCode, String msg, Boolean verified) {
                    ErrorMessage message = null;
                    if (!verified) {
                        message = ErrorMessage.genLocalErrorMessage(resultCode);
                    }
                    observer2.verifyDone(verified, presetPwd, message);
                }
            });
        } else {
            // Types matching none of the branches are reported as failed without showing any UI.
            ErrorMessage message = ErrorMessage.genLocalErrorMessage(BelrerixCloudKeyConstant.BELRERIX_CLOUD_KEY_OPERATE_UNSUPPORT);
            observer2.verifyDone(false, presetPwd, message);
        }
    }

    @Override
    public void startFaceRegister(final CloudKeyQRV2 qr, final BelrerixCloudKeyCallBack<Boolean> callback) {
        final CloudKeyTasks task = new CloudKeyTasks();
        // Runs in the background. Its onFinished shows the wait dialog and onResult closes it
        // again.
        task.fetchAccountInfo(qr.getQ(), qr.getU(), activityRef.get(), new ThreadCallback<TypedValueStore>() {
            @Override
            public void onFinished() {
                waitDialog.showWaitDialog("提示", "正在进行后台处理...");
            }

            @Override
            public void onResult(boolean success, TypedValueStore obj) {
                waitDialog.dismissWaitDialog();
                // Any failure of the fetch is reported to the caller with the user-cancel code and
                // its message.
                if (!success) {
                    ErrorMessage errorMessage = ErrorMessage.genLocalErrorMessage(BelrerixCloudKeyConstant.BELRERIX_CLOUD_KEY_USER_CANCEL);
                    callback.complete(BelrerixCloudKeyConstant.BELRERIX_CLOUD_KEY_USER_CANCEL, ErrorMessage.getErrorMsg(errorMessage), false);
                } else {
                    // A missing result or a missing slot-1 string skips to the else branch, which
                    // reports the task's last error with code 0.
                    if (obj != null && obj.get(1, String.class) != null) {
                        // NO_WRAP matches encoded text with no line breaks. Malformed Base64 makes
                        // Base64.decode throw IllegalArgumentException, which the catch below does
                        // not handle.
                        byte[] bytes = Base64.decode(obj.get(1, String.class), Base64.NO_WRAP);
                        // This local dialog hides the controller's dialog field inside this
                        // callback, so dialog.dismiss() further down closes the user list, not the
                        // main dialog.
                        final CKV3CertUserListViewDialog dialog = CKV3CertUserListViewDialog.newInstance((Activity) activityRef.get());
                        try {
                            final Certificate certificate = new Certificate(bytes);
                            List<CKServiceAuthUserStatus> users = (List<CKServiceAuthUserStatus>) obj.get(2,List.class);
                            // A non-empty list makes the list dialog open with a click handler
                            // that starts face capture. An empty or null list starts face capture
                            // at once and returns before the list is shown.
                            if (users != null && !users.isEmpty()){
                                dialog.mCert = certificate;
                                dialog.mOnItemClickListener = new CKV3CertUserListViewDialog.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(CKServiceAuthUserStatus status) {
                                        // A new capture dialog is made for each item click, each
                                        // with its own detection callback and dismiss listener.
                                        TakeFacePicDialog faceDialog = TakeFacePicDialog.newInstance((Activity)activityRef.get());
                                        faceDialog.needFaceSelect = true;
                                        faceDialog.mFaceDetectCallBack = new FaceDetectCallback() {
                                            @Override
                                            public void onFaceDetected(Bitmap bitmap) {
                                                final CloudKeyTasks tasks = new CloudKeyTasks();
                                                // Each detected face starts its own upload task, so
                                                // the task's getLastError is read only from that
                                                // task's callback.
                                                tasks.uploadSignImage(activityRef.get(),  qr.getQ(), qr.getU(), bitmap, certificate, new ThreadCallback<Boolean>() {


                                                    @Override
                                                    public void onFinished() {
                                                        waitDialog.showWaitDialog("提示", "正在进行后台处理...");
                                                    }

                                                    @Override
                                                    public void onResult(boolean success, Boolean obj) {
                                                        waitDialog.dismissWaitDialog();
                                                        if (!success) {
                                                            ErrorMessage errorMessage = ErrorMessage.genLocalErrorMessage(BelrerixCloudKeyConstant.BELRERIX_CLOUD_KEY_USER_CANCEL);
                                                            callback.complete(BelrerixCloudKeyConstant.BELRERIX_CLOUD_KEY_USER_CANCEL, ErrorMessage.getErrorMsg(errorMessage), false);
                                                        } else if (obj != null && obj) {
                                                            callback.complete(1, null, true);
                                                        } else {
                                                            ErrorMessage message = tasks.getLastError();
                                                            callback.complete(0, ErrorMessage.getErrorMsg(message), false);
                                                        }
                                                    }
                                                });
                                                // Closes the user list after the upload has started;
                                                // the upload callback still reports to callback.
                                                dialog.dismiss();
                                            }
                                        };
                                        // Capture starts through requestPermission, and the
                                        // dismiss listener below is attached to the capture dialog
                                        // after that.
                                        faceDialog.requestPermission();
                                        DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialogInterface) {
                                                // Frees the shared certificate when the capture
                                                // dialog closes, while the upload started in
                                                // onFaceDetected also receives that same
                                                // certificate.
                                                certificate.free();
                                            }
                                        };
                                        faceDialog.mDialog.setOnDismissListener(listener);
                                    }
                                };
                            } else {
                                // No users to choose from, so capture runs directly with the same
                                // upload and result handling as the click path.
                                TakeFacePicDialog faceDialog = TakeFacePicDialog.newInstance((Activity)activityRef.get());
                                faceDialog.needFaceSelect = true;
                                faceDialog.mFaceDetectCallBack = new FaceDetectCallback() {
                                    @Override
                                    public void onFaceDetected(Bitmap bitmap) {
                                        final CloudKeyTasks tasks = new CloudKeyTasks();
                                        tasks.uploadSignImage(activityRef.get(), qr.getQ(), qr.getU(), bitmap, certificate, new ThreadCallback<Boolean>() {


                                            @Override
                                            public void onFinished() {
                                                waitDialog.showWaitDialog("提示", "正在进行后台处理...");
                                            }

                                            @Override
                                            public void onResult(boolean success, Boolean obj) {
                                                waitDialog.dismissWaitDialog();
                                                if (!success) {
                                                    ErrorMessage errorMessage = ErrorMessage.genLocalErrorMessage(BelrerixCloudKeyConstant.BELRERIX_CLOUD_KEY_USER_CANCEL);
                                                    callback.complete(BelrerixCloudKeyConstant.BELRERIX_CLOUD_KEY_USER_CANCEL, ErrorMessage.getErrorMsg(errorMessage), false);
                                                } else if (obj != null && obj) {
                                                    callback.complete(1, null, true);
                                                } else {
                                                    ErrorMessage message = tasks.getLastError();
                                                    callback.complete(0, ErrorMessage.getErrorMsg(message), false);
                                                }
                                            }
                                        });
                                    }
                                };

                                faceDialog.requestPermission();
                                faceDialog.mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        certificate.free();
                                    }
                                });
                                // Returns so the list dialog is never shown when there are no
                                // users.
                                return;
                            }
                        } catch (PkiException e) {
                            // A certificate that cannot be parsed fails the flow with code 0 and
                            // the exception text.
                            callback.complete(0, "遇到错误：" + e.getMessage(), false);
                            return;
                        }
                        // Reached only on the non-empty-list path, after the click handler has
                        // been set.
                        dialog.showUserSelectFromRemote();
                    } else {
                        // Covers a fetch that succeeded but returned no certificate string.
                        ErrorMessage errorMessage = task.getLastError();
                        callback.complete(0, ErrorMessage.getErrorMsg(errorMessage), false);
                    }
                }
            }
        });
    }

    @Override
    public void startBioWithDeviceAuth(@NonNull CloudKeyQRV2 qrData, String presetPwd, BelrerixCloudKeyCallBack<Boolean> callback) {
        this.verifyCallback = callback;
        this.showPinAuth(qrData, presetPwd);
    }

    @Override
    public void startEleSignSys(String cloudKeyUid, final BelrerixCloudKeyCallBack<Void> callback) {
        initDialog(new BackPressListener(new Runnable() {
            @Override
            public void run() {
                onEleSignSysOperateDone();
            }
        }));
        applyPageAnimation();
        this.eleSignCallback = callback;
        eleSignHolder.setHeaderViewHolder(this.headerHolder);
        eleSignHolder.setCloudKeyUID(cloudKeyUid);
        eleSignHolder.setOperateListener(this);
        eleSignHolder.wakeUp();
        pageFlipper.setDisplayedChild(PAGE_ELE_SIGN_SYS);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void onEleSignSysOperateDone() {
        if (null != this.eleSignCallback) {
            this.eleSignCallback.complete(1, null, null);
        }
        dialog.dismiss();
    }

    @Override
    public void startLogoutManage(String cloudKeyUid, final BelrerixCloudKeyCallBack<Void> callback) {
        initDialog(new BackPressListener(new Runnable() {
            @Override
            public void run() {
                onOperate(1);
            }
        }));
        applyPageAnimation();
        this.logoutCallback = callback;
        logoutHolder.setHeaderViewHolder(this.headerHolder);
        logoutHolder.setCloudKeyUID(cloudKeyUid);
        logoutHolder.setOperateListener(this);
        logoutHolder.wakeUp();
        pageFlipper.setDisplayedChild(PAGE_LOGOUT_MANAGE);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void signDirectWithCloudKeyQRV2(final int requestType, final int mode, final byte[] digest, final Certificate signCert, CloudKeyQRV2 qrData) {
        IBelrerixCloudKeyV3UI ui = CloudKeyUiFactory.createCloudKeyV3Ui(activityRef.get());
        int verifyType = qrData.getL();
        if (verifyType == 8) {
            BelrerixCloudKeyCallBack callback = new BelrerixCloudKeyCallBack<Boolean>() {
                @Override
                public void complete(int resultCode, String msg, Boolean verified) {
                    // A null or false verification ends here with no signature and a local error
                    // built from the result code.
                    if (verified == null || !verified) {
                        observer2.onCertResult(null, ErrorMessage.genLocalErrorMessage(resultCode));
                        return;
                    }
                    final CloudKeyUiSubPage pin = new CloudKeyUiSubPage();
                    pin.signDirectAsync(requestType, mode, Base64.encodeToString(digest, Base64.NO_WRAP), signCert, activityRef.get(), new ThreadCallback<byte[]>() {
                        @Override
                        public void onFinished() {
                            waitDialog.showWaitDialog("提示", "请稍候，正在进行后台处理...");
                        }

                        @Override
                        public void onResult(boolean success, byte[] signature) {
                            waitDialog.dismissWaitDialog();
                            ErrorMessage errorMessage = null;
                            // A null signature is treated as a failed sign, and the error is read
                            // from the same sub-page object that ran it.
                            if (null == signature) {// 签名失败，获取错误信息
                                errorMessage = pin.getLastError();
                            }
                            observer2.onCertResult(signature, errorMessage);
                        }
                    });
                }
            };
            // No preset password is passed, so the user enters one.
            ui.startFaceAuth(qrData, null, callback);
        } else if (verifyType == 16) {
            BelrerixCloudKeyCallBack callback = new BelrerixCloudKeyCallBack<Boolean>() {
                @Override
                public void complete(int resultCode, String msg, Boolean verified) {
                    if (verified == null || !verified) {
                        observer2.onCertResult(null, ErrorMessage.genLocalErrorMessage(resultCode));
                        return;
                    }
                    final CloudKeyUiSubPage pin = new CloudKeyUiSubPage();
                    pin.signDirectAsync(requestType, mode, Base64.encodeToString(digest, Base64.NO_WRAP), signCert, activityRef.get(), new ThreadCallback<byte[]>() {
                        @Override
                        public void onFinished() {
                            waitDialog.showWaitDialog("提示", "请稍候，正在进行后台处理...");
                        }

                        @Override
                        public void onResult(boolean success, byte[] signature) {
                            waitDialog.dismissWaitDialog();
                            ErrorMessage errorMessage = null;
                            if (null == signature) {// 签名失败，获取错误信息
                                errorMessage = pin.getLastError();
                            }
                            observer2.onCertResult(signature, errorMessage);
                        }
                    });
                }
            };
            // The PIN branch runs the same sign callback as the face branch.
            ui.startPwdWithDeviceAuth(qrData, null, callback);
        } else if (BitFlags.hasFlag(verifyType, 64)
                || BitFlags.hasFlag(verifyType, 32)
                || BitFlags.hasFlag(verifyType, 8)) {
            BelrerixCloudKeyCallBack callback = new BelrerixCloudKeyCallBack<Boolean>() {
                @Override
                public void complete(int resultCode, String msg, Boolean verified) {
                    if (verified == null || !verified) {
                        observer2.onCertResult(null, ErrorMessage.genLocalErrorMessage(resultCode));
                        return;
                    }
                    final CloudKeyUiSubPage pin = new CloudKeyUiSubPage();
                    pin.signDirectAsync(requestType, mode, Base64.encodeToString(digest, Base64.NO_WRAP), signCert, activityRef.get(), new ThreadCallback<byte[]>() {
                        @Override
                        public void onFinished() {
                            waitDialog.showWaitDialog("提示", "请稍候，正在进行后台处理...");
                        }

                        @Override
                        public void onResult(boolean success, byte[] signature) {
                            waitDialog.dismissWaitDialog();
                            ErrorMessage errorMessage = null;
                            if (null == signature) {// 签名失败，获取错误信息
                                errorMessage = pin.getLastError();
                            }
                            observer2.onCertResult(signature, errorMessage);
                        }
                    });
                }
            };
            // Reached for types other than exactly 8 or 16 when BitFlags.hasFlag reports flag 64,
            // 32 or 8.
            ui.startBioWithDeviceAuth(qrData, null, callback);
        } else {
            // Unsupported types report no signature without showing any UI.
            ErrorMessage message = ErrorMessage.genLocalErrorMessage(BelrerixCloudKeyConstant.BELRERIX_CLOUD_KEY_OPERATE_UNSUPPORT);
            observer2.onCertResult(null, message);
        }
    }

    @Override
    public void startAuthWithSpecifyModel(Certificate cert, int algMech, BelrerixCloudKeyCallBack<Boolean> callBack) {
        this.verifyCallback = callBack;
    }

    /**
     * Key listener for the management flows: on back-key ACTION_UP it runs the action given to it,
     * and a null action does nothing.
     */
    final class BackPressListener implements DialogInterface.OnKeyListener {
        private final Runnable action;

        public BackPressListener(Runnable action) {
            this.action = action;
        }

        @Override
        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
            if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                if (action != null) {
                    action.run();
                }
            }
            // Does not consume the event, so the Dialog's default handling still runs after the
            // action.
            return false;
        }
    }
}
