/*
 * Runs a cloud-key identity check for a scanned QR payload. The class binds buttons and inputs
 * under a given root view, loads the user and the offered auth types, and runs the chosen check
 * (password, SMS code, fingerprint or face) through a CertSignTasks helper. The caller must call
 * newInstance, then setQRData, then wakeUp. wakeUp fetches account data from the server when no
 * operating certificate exists, then narrows the shared authType field with refreshAuthType. The
 * OK button and the cached-password path both call checkAuthAccept first and branch on authType.
 * Each finished attempt goes to mOperateListener.onAuthDone, and successful branches other than
 * those for type 64 also store the type as the user's preferred one.
 */
package net.belrerix.pki.cloudkey.ui.widget;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

import net.belrerix.netcafingerprintauth.AuthCallback;
import net.belrerix.netcafingerprintauth.FingerprintAuthManager;
import net.belrerix.pki.Certificate;
import net.belrerix.pki.Hash;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.cloudkey.R;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyCallBack;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyConfiguration;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyConstant;
import net.belrerix.pki.cloudkey.device.CloudKeyService;
import net.belrerix.pki.cloudkey.device.DeviceCloudKeyService2;
import net.belrerix.pki.cloudkey.model.pojo.CloudKeyAccount;
import net.belrerix.pki.cloudkey.model.pojo.CloudKeyQRV2;
import net.belrerix.pki.cloudkey.thread.ThreadCallback;
import net.belrerix.pki.cloudkey.ui.CertSignTasks;
import net.belrerix.pki.cloudkey.ui.CertUserHelper;
import net.belrerix.pki.cloudkey.ui.facelogin.FaceDetectCallback;
import net.belrerix.pki.cloudkey.ui.facelogin.TakeFacePicDialog;
import net.belrerix.pki.cloudkey.utility.BitFlags;
import net.belrerix.pki.cloudkey.utility.CKLog;
import net.belrerix.pki.cloudkey.utility.DeviceInfoUtil;
import net.belrerix.pki.cloudkey.utility.ErrorMessage;
import net.belrerix.pki.cloudkey.utility.TypedValueStore;
import net.belrerix.pki.encoding.Hex;

/**
 * V3新版本简化操作单元
 */
public final class CKV3PinInputAuthViewHolder extends CertUserHelper {

    /**
     * Starts the check for the current authType. refreshAuthType sets its label, and disables it
     * when the QR mask offers no known type. It is also disabled while an SMS code check is
     * pending, from that callback's onFinished until its onResult.
     */
    Button okButton;
    /**
     * Password field read through getPwdText. When mPresetPwd is non-empty, wakeUp fills this
     * field and disables it, so the preset value is the one sent.
     */
    EditText pwdInput;
    /**
     * Opens the list of alternative auth types. The server-refresh callback in wakeUp shows it
     * only when two or more types remain after filtering, and hides it otherwise.
     */
    View operateButton;

    /**
     * Requests an SMS code. While a countdown runs, startSmsCountdown disables it and shows the
     * seconds left, then restores the original label.
     */
    TextView smsButton;
    /**
     * Optional button that opens the locally bound user list. It is shown only when user selection
     * is allowed, the current type calls for it, and the background count finds more than one
     * local account.
     */
    TextView boundUserButton;
    /**
     * Optional button that opens the remote user list. It is shown only for face and SMS types,
     * and only when getCustomerConfig().isAllowSelectUser() is true.
     */
    TextView remoteUserButton;
    private View rootView;
    private TextView contentView;
    private View accountGroup;
    /**
     * Container for the SMS code input. setSmsGroupVisible makes it visible only while authType
     * equals 2.
     */
    private View smsGroup;
    private EditText smsCodeInput;

    /**
     * Host activity. newInstance sets it before initViews, because bindView, WaitDialog, the
     * dialogs, the toasts and the countdown's runOnUiThread all need it.
     */
    AppCompatActivity activity;

    /**
     * Scanned QR payload. getQ goes wherever a call takes QR data, getU wherever it takes a URL,
     * and getL serves as the bit mask of offered auth types. It must be set before wakeUp or any
     * click.
     */
    public CloudKeyQRV2 mQRData;

    /**
     * Shared wait dialog for the QR check and the cached or typed password submits. The face and
     * SMS-sending paths create their own WaitDialog instead; onBackPress dismisses only this one.
     */
    public WaitDialog mWaitDialog;
    /**
     * Password supplied by the caller. When it is non-empty, wakeUp writes it into pwdInput and
     * locks the field, and the SMS check callback leaves that field disabled.
     */
    public String mPresetPwd;

    // 认证结果回调
    public interface OperateListener {
        /**
         * Receives the outcome of an attempt: true with a null message on success, or false with
         * the reason. The reason is null when the network check was interrupted and the user
         * closed the alert.
         */
        void onAuthDone(boolean type, ErrorMessage message);
    }

    /**
     * The default listener only logs, so onAuthDone can be called without a null check unless
     * setOperateListener is passed null.
     */
    public OperateListener mOperateListener = new OperateListener() {
        @Override
        public void onAuthDone(boolean type, ErrorMessage message) {
            CKLog.d("abc", "CKV3PinInputAuthViewHolder onAuthDone");
        }
    };


    /**
     * Holds the running SMS countdown, so that a new countdown cancels the old one instead of two
     * timers updating smsButton at once.
     */
    private Timer countdownTimer;

    /**
     * 本实例可选的认证方式
     */
    private Integer[] availableAuthTypes;

    /**
     * Replaces the default logging listener. Set it before wakeUp, because the cached-password
     * path can report a result during the server refresh.
     */
    public void setOperateListener(OperateListener listener) {
        this.mOperateListener = listener;
    }

    /**
     * Call before wakeUp. A non-empty value is copied into the password field there, and the field
     * is disabled.
     */
    public void setPwd(String pwd) {
        this.mPresetPwd = pwd;
    }

    /**
     * Must be set before wakeUp. Every request path reads getQ, getU or getL from this object.
     */
    public void setQRData(CloudKeyQRV2 qrData) {
        this.mQRData = qrData;
    }

    /**
     * Empty in this class. The SMS success path calls it right after notifying the listener.
     */
    @Override
    public void exist() {
    }


    /**
     * Private, so that instances only come from newInstance, which sets the activity and binds the
     * views in the required order.
     */
    private CKV3PinInputAuthViewHolder() {
    }

    /**
     * Finds the views under root, attaches the shared clickListener and creates a new
     * CertSignTasks. It runs again on every wakeUp, so authHelper is replaced each time. It throws
     * when the content, operate, OK or password view is missing. The two user-select buttons are
     * optional and are hidden when user selection is not allowed by the customer config.
     */
    private void initViews(View root) throws Exception {
        this.rootView = root;
        super.bindView(this.rootView, activity);
        okButton = this.rootView.findViewById(R.id.btn_ok);
        operateButton = this.rootView.findViewById(R.id.btn_choose_operation);
        contentView = this.rootView.findViewById(R.id.txt_content);
        pwdInput = this.rootView.findViewById(R.id.edit_pwd_input);
        accountGroup = rootView.findViewById(R.id.group_account);
        boundUserButton = rootView.findViewById(R.id.btn_sel_bound_user);
        remoteUserButton = rootView.findViewById(R.id.btn_sel_remote_user);
        smsGroup = rootView.findViewById(R.id.group_sms);
        smsButton = rootView.findViewById(R.id.btn_sms_send);
        smsCodeInput = rootView.findViewById(R.id.edit_msgcode_input);

        if (contentView == null ||
                operateButton == null ||
                okButton == null ||
                pwdInput == null) {
            throw new Exception("Invalid View");
        }

        okButton.setOnClickListener(clickListener);
        operateButton.setOnClickListener(clickListener);
        smsButton.setOnClickListener(clickListener);
        if (boundUserButton != null)
        {
            boundUserButton.setOnClickListener(clickListener);
            if (!BelrerixCloudKeyConfiguration.getCustomerConfig().isAllowSelectUser())
                boundUserButton.setVisibility(View.GONE);
        }
        if (remoteUserButton != null)
        {
            remoteUserButton.setOnClickListener(clickListener);
            if (!BelrerixCloudKeyConfiguration.getCustomerConfig().isAllowSelectUser())
                remoteUserButton.setVisibility(View.GONE);
        }

        // A fresh helper on every initViews. Callbacks that read authHelper through the field get
        // whichever instance is current when they run.
        authHelper = new CertSignTasks();
    }

    /**
     * Returns null instead of throwing when WaitDialog creation or initViews fails, so callers
     * must check the result. The activity is assigned before initViews because bindView and the
     * dialogs need it.
     */
    public static CKV3PinInputAuthViewHolder newInstance(
            @NonNull AppCompatActivity activity,
            @NonNull View rootView) {
        CKV3PinInputAuthViewHolder res = new CKV3PinInputAuthViewHolder();
        try {
            res.activity = activity;
            res.mWaitDialog = WaitDialog.newInstance(res.activity);
            res.initViews(rootView);
        } catch (Exception e) {
            e.printStackTrace();
            res = null;
        }
        return res;
    }


    CertSignTasks authHelper;

    /**
     * 选择认证方式
     */
    int authType = 0;


    /**
     * 用户数据加载完成后，存在缓存密码时直接发起认证
     */
    private final BelrerixCloudKeyCallBack<Boolean> accountCallBack = new BelrerixCloudKeyCallBack() {
        // data is the boolean that wakeUp passes, true when a buffered password exists; opRet and
        // message are ignored. With true, the QR check runs and a cached-credential attempt starts
        // without the OK button. With false, nothing happens.
        @Override
        public void complete(int opRet, String message, Object data) {

            boolean canBind = (boolean) data;

            if (canBind) {
                // Read once before the check, so the same device ID goes to the password,
                // fingerprint and face-bytes requests below.
                final String currentDeviceID = getPreferredCloudKeyAccount().getBoundDeviceID();
                Log.e("abc", "Current DeviceID :" + currentDeviceID);
                // Confirms the QR request first. The wait dialog shown in onFinished is dismissed
                // at the start of onResult in every case.
                checkAuthAccept(new ThreadCallback<Boolean>() {
                    @Override
                    public void onFinished() {

                        mWaitDialog.showWaitDialog("提示", "正在与后台通信，请稍候...");
                    }

                    @Override
                    public void onResult(boolean success, Boolean result) {

                        mWaitDialog.dismissWaitDialog();
                        // An unsuccessful check only shows an alert. onAuthDone(false, null) fires
                        // when the user closes it, not before.
                        if (!success) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(CKV3PinInputAuthViewHolder.this.activity);
                            builder.setTitle("错误");
                            builder.setMessage("网络操作被中断");
                            builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    CKV3PinInputAuthViewHolder.this.mOperateListener.onAuthDone(false, null);
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();

                        } else if (result == null) {
                            // A successful call with a null result carries no answer. The helper's
                            // last error is captured now and reported to the listener when the
                            // alert is closed.
                            final ErrorMessage finalInnerMsg = authHelper.getLastError();

                            AlertDialog.Builder builder = new AlertDialog.Builder(CKV3PinInputAuthViewHolder.this.activity);
                            builder.setTitle("错误");
                            builder.setMessage("网络通信失败或未能读取内部数据");
                            builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    CKV3PinInputAuthViewHolder.this.mOperateListener.onAuthDone(false, finalInnerMsg);
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();

                        } else {

                            // 刷脸认证
                            if (BitFlags.hasFlag(authType, 8)) {
                                // The face branch is tested before the false-result check below,
                                // so it runs whether the check result is true or false. The photo
                                // is sent with uploadImageAsync once TakeFacePicDialog reports a
                                // face.
                                final String tmpQR = mQRData.getQ();
                                final String tmpUrl = mQRData.getU();

                                final TakeFacePicDialog faceDialog = TakeFacePicDialog.newInstance(activity);
                                faceDialog.requestPermission();
                                faceDialog.mFaceDetectCallBack = new FaceDetectCallback() {
                                    @Override
                                    public void onFaceDetected(final Bitmap bitmap) {

                                        final WaitDialog waitDialog = WaitDialog.newInstance(activity);
                                        // 这里必须保存此时的设备证书
                                        final Certificate certBeforeFaceDetect = getOperatingCert();

                                        authHelper.uploadImageAsync(getPreferredAuthUserID(), tmpQR, tmpUrl, certBeforeFaceDetect,
                                                bitmap, activity,
                                                new ThreadCallback<Boolean>() {
                                                    @Override
                                                    public void onFinished() {

                                                        waitDialog.showWaitDialog("提示", "正在进行后台处理...");
                                                    }

                                                    @Override
                                                    public void onResult(boolean success, Boolean result) {

                                                        waitDialog.dismissWaitDialog();
                                                        // An interrupted upload returns with only the wait
                                                        // dialog closed. The listener is not told on this
                                                        // path.
                                                        if (!success) return;
                                                        if (result == null || !result) {

                                                            final ErrorMessage errorMessage = authHelper.getLastError();
                                                            // Server code -3 goes to showPwdError with the
                                                            // certificate captured before the upload. Any other
                                                            // failure shows the error text, or the message built
                                                            // from a null error.
                                                            if (errorMessage != null && errorMessage.getServerCode() != null &&
                                                                    errorMessage.getServerCode() == -3) {
                                                                showPwdError(certBeforeFaceDetect);
                                                            } else {
                                                                showErrorMessage(ErrorMessage.getErrorMsg(errorMessage));
                                                            }
                                                            return;
                                                        }

                                                        //到这里肯定是人脸比对成功了.
                                                        setUserPreferAuthOperateType(getPreferredAuthUserID(), getOperatingCert(), 8);
                                                        // Preference 8 is stored just before this call, so
                                                        // the user's preferred type is updated before the
                                                        // listener runs.
                                                        mOperateListener.onAuthDone(true, null);
                                                    }
                                                });
                                    }
                                };
                                return;
                            }
                            // A false check result stops the password, fingerprint and face-bytes
                            // paths with a device-bound-user mismatch message. The flag-8 face
                            // path has already returned above.
                            if (!result) {
                                showErrorMessage("设备绑定用户与所指定不匹配。");
                                return;
                            }

                            // use password cache
                            if (BitFlags.hasFlag(authType, 16)) {
                                final String finalInputQRData = mQRData.getQ();
                                final String finalInputUrl = mQRData.getU();

                                authHelper.submitAccountCertSignature(
                                        getPreferredAuthUserID(),
                                        finalInputQRData,
                                        currentDeviceID,
                                        finalInputUrl,
                                        getOperatingCert(),
                                        getPreferredCloudKeyAccount(),
                                        activity,
                                        new ThreadCallback<Boolean>() {
                                            @Override
                                            public void onFinished() {

                                                mWaitDialog.showWaitDialog("提示", "请稍候，正在进行后台处理...");
                                            }

                                            @Override
                                            public void onResult(boolean success, Boolean result) {

                                                mWaitDialog.dismissWaitDialog();
                                                if (!success) {
                                                    // Unlike the face paths, an interrupted submit here
                                                    // is reported to the listener with the local
                                                    // network-cancel error.
                                                    mOperateListener.onAuthDone(false, ErrorMessage.genLocalErrorMessage(BelrerixCloudKeyConstant.BELRERIX_CLOUD_KEY_NETWORK_OPERATE_CANCEL));
                                                    return;
                                                }

                                                if (result == null || !result) {
                                                    final ErrorMessage errorMessage = authHelper.getLastError();
                                                    // Server code -3 re-reads getOperatingCert for
                                                    // showPwdError. A success stores 16 as the preferred
                                                    // type before notifying the listener.
                                                    if (errorMessage != null && errorMessage.getServerCode() != null &&
                                                            errorMessage.getServerCode() == -3) {
                                                        showPwdError(getOperatingCert());
                                                    } else {
                                                        showErrorMessage(ErrorMessage.getErrorMsg(errorMessage));

                                                    }
                                                    return;
                                                }

                                                //到这里肯定是认证成功了。设置为下次默认密码认证。
                                                setUserPreferAuthOperateType(getPreferredAuthUserID(), getOperatingCert(), 16);
                                                mOperateListener.onAuthDone(true, null);

                                            }
                                        });
                                return;
                            }
                            // Fingerprint runs in two steps. requestAuthSignature first fetches a
                            // token for the certificate, then FingerprintAuthManager.startAuth
                            // runs with that token. A null token ends the path with only the
                            // prompt text changed.
                            if (BitFlags.hasFlag(authType, 32)) {
                                final String finalInputQRData = mQRData.getQ();
                                final String finalInputUrl = mQRData.getU();
                                // A local copy, so the nested fingerprint callback keeps using
                                // this helper even if a later wakeUp replaces the field.
                                CertSignTasks authHelper = CKV3PinInputAuthViewHolder.this.authHelper;
                                authHelper.requestAuthSignature(getOperatingCert(), activity, new ThreadCallback<String>() {
                                    @Override
                                    public void onFinished() {
                                        showContent("正在后台处理...");
                                    }

                                    @Override
                                    public void onResult(boolean success, final String token) {
                                        showContent("请进行操作");
                                        if (null != token) {
                                            FingerprintAuthManager fingerprintAuthManager = net.belrerix.netcafingerprintauth.FingerprintAuthManager.getInstance(activity);
                                            // The callback is set on the instance from getInstance
                                            // before startAuth is called, replacing any callback
                                            // set earlier on that instance.
                                            fingerprintAuthManager.callback = new net.belrerix.netcafingerprintauth.AuthCallback() {
                                                @Override
                                                public void onResult(boolean isSuccess, String fingerPrintToken, ErrorMessage errorMsg) {

                                                    // refreshUserStatus runs on every fingerprint
                                                    // outcome, success or failure, with the token the
                                                    // manager returned.
                                                    authHelper.refreshUserStatus(getPreferredAuthUserID(), mQRData.getQ(), fingerPrintToken, activity);
                                                    showContent("指纹认证结束");
                                                    if (!isSuccess) {
                                                        if (errorMsg != null && errorMsg.getServerCode() != null && errorMsg.getServerCode() == -3) {
                                                            // For server code -3, the password mask is turned
                                                            // off before showPwdError. Other failures only show
                                                            // the message.
                                                            showPwdMask(false);
                                                            showPwdError(getOperatingCert());
                                                        } else {
                                                            showErrorMessage(ErrorMessage.getErrorMsg(errorMsg));
                                                        }
                                                        return;
                                                    }
                                                    mOperateListener.onAuthDone(true, null);
                                                    //到这里肯定是认证成功了。设置为下次指纹认证。
                                                    setUserPreferAuthOperateType(getPreferredAuthUserID(), getOperatingCert(), 32);
                                                }
                                            };

                                            // The short value 4, the device ID and the URL are
                                            // passed as they stand. On this cached path the server
                                            // token is sent where the uncached path sends a
                                            // password hash.
                                            fingerprintAuthManager.startAuth(finalInputQRData, token, (short) 4, currentDeviceID, finalInputUrl);
                                        }
                                    }
                                });
                                return;
                            }
                            // Face-bytes path. The photo is compressed to JPEG at quality 100 and
                            // the bytes go through submitAccountBytesSignature with the stored
                            // account. A success is reported, but no preferred type is saved.
                            if (BitFlags.hasFlag(authType, 64)) {
                                final String finalInputQRData = mQRData.getQ();
                                final String finalInputUrl = mQRData.getU();

                                final TakeFacePicDialog faceDialog = TakeFacePicDialog.newInstance(activity);
                                faceDialog.requestPermission();
                                faceDialog.mFaceDetectCallBack = new FaceDetectCallback() {
                                    @Override
                                    public void onFaceDetected(final Bitmap bitmap) {

                                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                                        final WaitDialog waitDialog = WaitDialog.newInstance(activity);
                                        // Captured before the async submit, so a -3 failure is
                                        // shown against the certificate that was used for signing.
                                        final Certificate waitingSignCert = getOperatingCert();
                                        authHelper.submitAccountBytesSignature(
                                                getPreferredAuthUserID(),
                                                currentDeviceID,
                                                finalInputQRData,
                                                finalInputUrl,
                                                baos.toByteArray(),
                                                waitingSignCert,
                                                getPreferredCloudKeyAccount(),
                                                activity,
                                                new ThreadCallback<Boolean>() {
                                                    @Override
                                                    public void onFinished() {

                                                        waitDialog.showWaitDialog("提示", "正在进行后台处理...");

                                                    }

                                                    @Override
                                                    public void onResult(boolean success, Boolean result) {

                                                        waitDialog.dismissWaitDialog();

                                                        if (!success) return;
                                                        if (result == null || !result) {

                                                            final ErrorMessage errorMessage = authHelper.getLastError();
                                                            if (errorMessage != null && errorMessage.getServerCode() != null &&
                                                                    errorMessage.getServerCode() == -3) {
                                                                showPwdError(waitingSignCert);
                                                            } else {
                                                                showErrorMessage(ErrorMessage.getErrorMsg(errorMessage));

                                                            }
                                                            return;
                                                        }

                                                        //到这里肯定是人脸比对成功了.
                                                        mOperateListener.onAuthDone(true, null);

                                                    }
                                                });

                                    }
                                };
                                return;
                            }
                            // Reached when authType has none of the flags 8, 16, 32 or 64. The
                            // listener gets the local unsupported-operation error.
                            mOperateListener.onAuthDone(false, ErrorMessage.genLocalErrorMessage(BelrerixCloudKeyConstant.BELRERIX_CLOUD_KEY_OPERATE_UNSUPPORT));
                        }
                    }
                });
            }
        }
    };
    private final int authTypeCount = 4;
    /**
     * 按钮点击动作
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        // Dispatches by the clicked view. The certificate and bound device ID are read on every
        // click before branching, so each path uses the account selected at click time.
        @Override
        public void onClick(View v) {

            final Certificate currentCert = getOperatingCert();
            final String currentDeviceID = getPreferredCloudKeyAccount().getBoundDeviceID();
            Log.e("abc", "Current DeviceID :" + currentDeviceID);
            if (v == okButton) {
                // Types 16, 32 and 64 need a bound device ID. Without one, a toast is shown and no
                // request is made. Types 8 and 2 go on to the check.
                if (currentDeviceID==null&&(authType==16||
                        authType==32||
                        authType==64)){
                    Toast.makeText(activity, "操作方式不支持或未被绑定，请选择其他登录方式登录或进行绑定操作", Toast.LENGTH_LONG).show();
                    return;
                }
                // Every OK press first confirms the QR request with checkAuthAccept. The branches
                // below run only inside its result callback.
                checkAuthAccept(new ThreadCallback<Boolean>() {
                    @Override
                    public void onFinished() {

                        mWaitDialog.showWaitDialog("提示", "正在与后台通信，请稍候...");
                    }

                    @Override
                    public void onResult(boolean success, Boolean result) {

                        mWaitDialog.dismissWaitDialog();
                        if (!success) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(CKV3PinInputAuthViewHolder.this.activity);
                            builder.setTitle("错误");
                            builder.setMessage("网络操作被中断");
                            builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    CKV3PinInputAuthViewHolder.this.mOperateListener.onAuthDone(false, null);
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();

                        } else if (result == null) {
                            final ErrorMessage finalInnerMsg = authHelper.getLastError();

                            AlertDialog.Builder builder = new AlertDialog.Builder(CKV3PinInputAuthViewHolder.this.activity);
                            builder.setTitle("错误");
                            builder.setMessage("网络通信失败或未能读取内部数据");
                            builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    CKV3PinInputAuthViewHolder.this.mOperateListener.onAuthDone(false, finalInnerMsg);
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();

                        } else {

                            // 刷脸认证
                            if (authType == 8) {
                                // With a cached password, the photo alone is uploaded. Otherwise a
                                // typed password is required before the camera opens, and it is
                                // sent hashed along with the photo.
                                if (isUsePwdCache()) {
                                    final String finalInputQRData1 = mQRData.getQ();
                                    final String finalInputUrl1 = mQRData.getU();
                                    final TakeFacePicDialog faceDialog = TakeFacePicDialog.newInstance(activity);
                                    faceDialog.requestPermission();
                                    faceDialog.mFaceDetectCallBack = new FaceDetectCallback() {
                                        @Override
                                        public void onFaceDetected(final Bitmap bitmap) {

                                            final WaitDialog waitDialog = WaitDialog.newInstance(activity);
                                            final Certificate signingCert = getOperatingCert();
                                            authHelper.uploadImageAsync(getPreferredAuthUserID(), finalInputQRData1, finalInputUrl1, signingCert,
                                                    bitmap, activity,
                                                    new ThreadCallback<Boolean>() {
                                                        @Override
                                                        public void onFinished() {

                                                            waitDialog.showWaitDialog("提示", "正在进行后台处理...");
                                                        }

                                                        @Override
                                                        public void onResult(boolean success, Boolean result) {

                                                            waitDialog.dismissWaitDialog();
                                                            if (!success) return;
                                                            if (result == null || !result) {

                                                                final ErrorMessage errorMessage = authHelper.getLastError();
                                                                if (errorMessage != null && errorMessage.getServerCode() != null &&
                                                                        errorMessage.getServerCode() == -3) {
                                                                    showPwdError(signingCert);
                                                                } else {
                                                                    showErrorMessage(ErrorMessage.getErrorMsg(errorMessage));
                                                                }
                                                                return;
                                                            }

                                                            //到这里肯定是人脸比对成功了.
                                                            setUserPreferAuthOperateType(getPreferredAuthUserID(), getOperatingCert(), 8);
                                                            mOperateListener.onAuthDone(true, null);
                                                        }
                                                    });
                                        }
                                    };
                                } else {
                                    // Checked before the camera dialog opens, so an empty field
                                    // never reaches the photo step.
                                    if (TextUtils.isEmpty(getPwdText())) {
                                        showErrorMessage("请输入密码");
                                        return;
                                    }
                                    final String inputPwd = getPwdText();
                                    final String finalInputQRData = mQRData.getQ();
                                    final String finalInputPwd = inputPwd;
                                    final String finalInputUrl = mQRData.getU();
                                    final TakeFacePicDialog faceDialog = TakeFacePicDialog.newInstance(activity);
                                    faceDialog.requestPermission();
                                    faceDialog.mFaceDetectCallBack = new FaceDetectCallback() {
                                        @Override
                                        public void onFaceDetected(final Bitmap bitmap) {

                                            //对密码进行hash运算，送出的是hash串的hex
                                            String hashedSourcePwd;
                                            try {
                                                // computeHashHex gets the UTF-8 bytes of the typed
                                                // password. Every Java platform must support UTF-8,
                                                // so the catch is not expected to run.
                                                hashedSourcePwd = DeviceInfoUtil.computeHashHex(finalInputPwd.getBytes("utf-8"));
                                            } catch (UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                                hashedSourcePwd = null;
                                            }
                                            final WaitDialog waitDialog = WaitDialog.newInstance(activity);
                                            final Certificate currentCert = getOperatingCert();
                                            // Sends the user ID, the QR data, the password hash,
                                            // the URL, the bitmap and the certificate captured at
                                            // face time in one submit.
                                            authHelper.submitBitmapSignature(
                                                    getPreferredAuthUserID(),
                                                    finalInputQRData,
                                                    hashedSourcePwd,
                                                    finalInputUrl,
                                                    bitmap,
                                                    activity,
                                                    currentCert,
                                                    new ThreadCallback<Boolean>() {
                                                        @Override
                                                        public void onFinished() {

                                                            waitDialog.showWaitDialog("提示", "正在进行后台处理...");

                                                        }

                                                        @Override
                                                        public void onResult(boolean success, Boolean result) {

                                                            waitDialog.dismissWaitDialog();
                                                            if (!success) return;
                                                            if (result == null || !result) {
                                                                final ErrorMessage errorMessage = authHelper.getLastError();
                                                                if (errorMessage != null && errorMessage.getServerCode() != null &&
                                                                        errorMessage.getServerCode() == -3) {
                                                                    showPwdError(currentCert);
                                                                } else {
                                                                    showErrorMessage(ErrorMessage.getErrorMsg(errorMessage));
                                                                }
                                                                return;
                                                            }

                                                            //到这里肯定是认证成功了。设置为下次刷脸认证。
                                                            setUserPreferAuthOperateType(getPreferredAuthUserID(), getOperatingCert(), 8);
                                                            mOperateListener.onAuthDone(true, null);
                                                            // After a success, the buffered password is kept or
                                                            // removed according to isNeedStorePwd. getPwdText is
                                                            // read again here, so the field's text at callback
                                                            // time is what gets stored.
                                                            if (isNeedStorePwd()) {
                                                                if (!TextUtils.isEmpty(getPwdText())) {
                                                                    buffPwd(getPreferredAuthUserID(), getPwdText(), currentCert);
                                                                }
                                                            } else {
                                                                removePwdBuff(getPreferredAuthUserID(), getOperatingCert());
                                                            }

                                                        }
                                                    });

                                        }
                                    };

                                }
                                return;
                            }
                            // SMS check. The typed code goes to checkCodeAsync with the
                            // certificate read at click time, and the OK button stays disabled
                            // from onFinished until onResult.
                            if (authType == 2) {
                                if (TextUtils.isEmpty(getSmsCodeText())) {
                                    showErrorMessage("请输入短信验证码");
                                } else {
                                    final String inputCodeText = getSmsCodeText();
                                    authHelper.checkCodeAsync(
                                            getPreferredAuthUserID(),
                                            inputCodeText,
                                            currentCert,
                                            activity,
                                            null,
                                            new ThreadCallback<Boolean>() {
                                                @Override
                                                public void onFinished() {

                                                    showContent("正在请求，请稍候...");
                                                    okButton.setEnabled(false);
                                                }

                                                @Override
                                                public void onResult(boolean success, @NonNull Boolean result) {

                                                    // Re-enables the password field only when no preset
                                                    // password has locked it.
                                                    pwdInput.setEnabled(TextUtils.isEmpty(mPresetPwd));
                                                    okButton.setEnabled(true);
                                                    if (!success) {
                                                        showErrorMessage("操作被中断");
                                                        return;
                                                    }
                                                    boolean res = false;
                                                    // do/while(false) lets the failure case break out
                                                    // past the success steps without a nested else.
                                                    do {
                                                        if (result == null || !result) {
                                                            final ErrorMessage errorMessage = authHelper.getLastError();
                                                            showErrorMessage(ErrorMessage.getErrorMsg(errorMessage));
                                                            break;
                                                        }
                                                        res = true;

                                                        // 设置用户的首选验证方式
                                                        setUserPreferAuthOperateType(getPreferredAuthUserID(), getOperatingCert(), 2);
                                                        if (isNeedStorePwd()) {
                                                            if (!TextUtils.isEmpty(getPwdText())) {
                                                                buffPwd(getPreferredAuthUserID(), getPwdText(), getOperatingCert());
                                                            }
                                                        } else {
                                                            removePwdBuff(getPreferredAuthUserID(), getOperatingCert());
                                                        }
                                                        showContent("身份验证成功");
                                                        // The listener is notified with res, which is true
                                                        // on this path, and exist() is called afterwards.
                                                        if (mOperateListener != null) {
                                                            mOperateListener.onAuthDone(res, null);
                                                            exist();
                                                        }
                                                    } while (false);
                                                }
                                            });
                                    return;
                                }

                            }

                            // The face path and a submitted SMS code have returned above, so this
                            // false-result test governs the remaining paths.
                            if (!result) {
                                showErrorMessage("设备绑定用户与所指定不匹配。");
                                return;
                            }

                            // isUsePwdCache chooses between sending stored credentials with no
                            // typed password and requiring the typed password in the else branch.
                            if (isUsePwdCache()) {
                                if (authType == 16) {
                                    final String finalInputQRData = mQRData.getQ();
                                    final String finalInputUrl = mQRData.getU();

                                    authHelper.submitAccountCertSignature(
                                            getPreferredAuthUserID(),
                                            finalInputQRData,
                                            currentDeviceID,
                                            finalInputUrl,
                                            getOperatingCert(),
                                            getPreferredCloudKeyAccount(),
                                            activity,
                                            new ThreadCallback<Boolean>() {
                                                @Override
                                                public void onFinished() {

                                                    mWaitDialog.showWaitDialog("提示", "请稍候，正在进行后台处理...");
                                                }

                                                @Override
                                                public void onResult(boolean success, Boolean result) {

                                                    mWaitDialog.dismissWaitDialog();

                                                    if (!success) {
                                                        mOperateListener.onAuthDone(false, ErrorMessage.genLocalErrorMessage(BelrerixCloudKeyConstant.BELRERIX_CLOUD_KEY_NETWORK_OPERATE_CANCEL));
                                                        return;
                                                    }

                                                    if (result == null || !result) {
                                                        final ErrorMessage errorMessage = authHelper.getLastError();
                                                        if (errorMessage != null && errorMessage.getServerCode() != null &&
                                                                errorMessage.getServerCode() == -3) {
                                                            showPwdError(getOperatingCert());
                                                        } else {
                                                            showErrorMessage(ErrorMessage.getErrorMsg(errorMessage));

                                                        }
                                                        return;
                                                    }

                                                    //到这里肯定是认证成功了。设置为下次默认密码认证。
                                                    setUserPreferAuthOperateType(getPreferredAuthUserID(), getOperatingCert(), 16);
                                                    mOperateListener.onAuthDone(true, null);

                                                }
                                            });
                                    return;
                                } else if (authType == 32) {
                                    final String finalInputQRData = mQRData.getQ();
                                    final String finalInputUrl = mQRData.getU();
                                    // A local copy, as in accountCallBack, so the nested
                                    // fingerprint callback uses this helper instance.
                                    CertSignTasks authHelper = CKV3PinInputAuthViewHolder.this.authHelper;
                                    authHelper.requestAuthSignature(getOperatingCert(), activity, new ThreadCallback<String>() {
                                        @Override
                                        public void onFinished() {
                                            showContent("正在后台处理...");

                                        }

                                        @Override
                                        public void onResult(boolean success, final String token) {
                                            showContent("请进行操作");
                                            if (null != token) {
                                                FingerprintAuthManager fingerprintAuthManager = net.belrerix.netcafingerprintauth.FingerprintAuthManager.getInstance(activity);
                                                fingerprintAuthManager.callback = new net.belrerix.netcafingerprintauth.AuthCallback() {
                                                    @Override
                                                    public void onResult(boolean isSuccess, String fingerPrintToken, ErrorMessage errorMsg) {

                                                        authHelper.refreshUserStatus(getPreferredAuthUserID(), mQRData.getQ(), fingerPrintToken, activity);
                                                        showContent("指纹认证结束");
                                                        if (!isSuccess) {
                                                            if (errorMsg != null && errorMsg.getServerCode() != null && errorMsg.getServerCode() == -3) {
                                                                showPwdMask(false);
                                                                showPwdError(getOperatingCert());
                                                            } else {
                                                                showErrorMessage(ErrorMessage.getErrorMsg(errorMsg));
                                                            }
                                                            return;
                                                        }
                                                        mOperateListener.onAuthDone(true, null);
                                                        //到这里肯定是认证成功了。设置为下次指纹认证。
                                                        setUserPreferAuthOperateType(getPreferredAuthUserID(), getOperatingCert(), 32);
                                                    }
                                                };

                                                // The same startAuth call as the cached fingerprint
                                                // path: the server token, the short value 4, the
                                                // device ID and the URL.
                                                fingerprintAuthManager.startAuth(finalInputQRData, token, (short) 4, currentDeviceID, finalInputUrl);
                                            }
                                        }
                                    });
                                } else if (authType == 64) {
                                    // The same photo-bytes flow as in accountCallBack. JPEG at
                                    // quality 100 goes through submitAccountBytesSignature, and no
                                    // preference is stored.
                                    final String finalInputQRData = mQRData.getQ();
                                    final String finalInputUrl = mQRData.getU();

                                    final TakeFacePicDialog faceDialog = TakeFacePicDialog.newInstance(activity);
                                    faceDialog.requestPermission();
                                    faceDialog.mFaceDetectCallBack = new FaceDetectCallback() {
                                        @Override
                                        public void onFaceDetected(final Bitmap bitmap) {

                                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                                            final WaitDialog waitDialog = WaitDialog.newInstance(activity);
                                            final Certificate waitingSignCert = getOperatingCert();
                                            authHelper.submitAccountBytesSignature(
                                                    getPreferredAuthUserID(),
                                                    currentDeviceID,
                                                    finalInputQRData,
                                                    finalInputUrl,
                                                    baos.toByteArray(),
                                                    waitingSignCert,
                                                    getPreferredCloudKeyAccount(),
                                                    activity,
                                                    new ThreadCallback<Boolean>() {
                                                        @Override
                                                        public void onFinished() {

                                                            waitDialog.showWaitDialog("提示", "正在进行后台处理...");

                                                        }

                                                        @Override
                                                        public void onResult(boolean success, Boolean result) {

                                                            waitDialog.dismissWaitDialog();
                                                            if (!success) return;
                                                            if (result == null || !result) {

                                                                final ErrorMessage errorMessage = authHelper.getLastError();
                                                                if (errorMessage != null && errorMessage.getServerCode() != null &&
                                                                        errorMessage.getServerCode() == -3) {
                                                                    showPwdError(waitingSignCert);
                                                                } else {
                                                                    showErrorMessage(ErrorMessage.getErrorMsg(errorMessage));

                                                                }
                                                                return;
                                                            }

                                                            //到这里肯定是人脸比对成功了.
                                                            mOperateListener.onAuthDone(true, null);
                                                        }
                                                    });

                                        }
                                    };
                                }
                            } else {


                                // no password cache, use password input

                                if (TextUtils.isEmpty(getPwdText())) {
                                    // An empty field stops every uncached password path here,
                                    // before any request or camera dialog.
                                    showErrorMessage("请输入密码");
                                    return;
                                }
                                // getPwdText returns the text as typed, without trimming. The same
                                // string goes to submitDataSignature, the fingerprint hash and
                                // submitBytesSignature.
                                final String trimmedPwd = getPwdText();
                                final String finalInputQRData = mQRData.getQ();
                                final String finalInputPwd = trimmedPwd;
                                final String finalInputUrl = mQRData.getU();

                                if (authType == 16) {

                                    // Captured before the submit, so error display and password
                                    // buffering use the certificate that signed. The preference
                                    // update still reads getOperatingCert at callback time.
                                    final Certificate certBeforeSign = getOperatingCert();
                                    // Sends the plain typed password with the QR data and device
                                    // ID. The returned status is checked right after the call.
                                    int nRes = authHelper.submitDataSignature(
                                            getPreferredAuthUserID(),
                                            finalInputQRData,
                                            currentDeviceID,
                                            finalInputPwd,
                                            finalInputUrl,
                                            activity,
                                            new ThreadCallback<Boolean>() {
                                                @Override
                                                public void onFinished() {

                                                    mWaitDialog.showWaitDialog("提示", "请稍候，正在进行后台处理...");
                                                }

                                                @Override
                                                public void onResult(boolean success, Boolean result) {

                                                    mWaitDialog.dismissWaitDialog();

                                                    if (!success) {
                                                        mOperateListener.onAuthDone(false, ErrorMessage.genLocalErrorMessage(BelrerixCloudKeyConstant.BELRERIX_CLOUD_KEY_NETWORK_OPERATE_CANCEL));
                                                        return;
                                                    }

                                                    if (result == null || !result) {
                                                        final ErrorMessage errorMessage = authHelper.getLastError();
                                                        if (errorMessage != null && errorMessage.getServerCode() != null &&
                                                                errorMessage.getServerCode() == -3) {
                                                            showPwdError(certBeforeSign);
                                                        } else {
                                                            showErrorMessage(ErrorMessage.getErrorMsg(errorMessage));

                                                        }
                                                        return;
                                                    }

                                                    //保存pwd
                                                    if (isNeedStorePwd()) {
                                                        if (!TextUtils.isEmpty(getPwdText())) {
                                                            buffPwd(getPreferredAuthUserID(), getPwdText(), certBeforeSign);
                                                        }
                                                    } else {
                                                        removePwdBuff(getPreferredAuthUserID(), certBeforeSign);
                                                    }
                                                    //到这里肯定是认证成功了。设置为下次默认密码认证。
                                                    setUserPreferAuthOperateType(getPreferredAuthUserID(), getOperatingCert(), 16);
                                                    mOperateListener.onAuthDone(true, null);
                                                }
                                            });
                                    // Any status other than 1 shows a busy toast. Both outcomes
                                    // return from the click.
                                    if (nRes != 1) {
                                        Toast.makeText(activity, "后台忙，请稍候再试", Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    return;

                                } else if (authType == 32) {


                                    //采用指纹认证模式
                                    final FingerprintAuthManager fingerprintAuthManager = net.belrerix.netcafingerprintauth.FingerprintAuthManager.getInstance(activity);
                                    // Captured before hashing, so the fingerprint callback's error
                                    // and buffer steps use this certificate.
                                    final Certificate operatingCert = getOperatingCert();

                                    try {
                                        //对密码进行hash运算，送出的是hash串的hex
                                        byte[] hashedValue = Hash.computeHash(28672, trimmedPwd.getBytes("utf-8"));
                                        String hashedSourcePwd = Hex.encode(true, hashedValue);

                                        fingerprintAuthManager.callback = new net.belrerix.netcafingerprintauth.AuthCallback() {
                                            @Override
                                            public void onResult(boolean success, String fingerPrintToken, ErrorMessage errorMsg) {

                                                authHelper.refreshUserStatus(getPreferredAuthUserID(), mQRData.getQ(), fingerPrintToken, activity);
                                                if (!success) {
                                                    if (errorMsg != null && errorMsg.getServerCode() != null && errorMsg.getServerCode() == -3) {
                                                        showPwdMask(false);
                                                        showPwdError(operatingCert);
                                                    } else {
                                                        showErrorMessage(ErrorMessage.getErrorMsg(errorMsg));
                                                    }
                                                    return;
                                                }
                                                // Success is reported before the preferred type and
                                                // the password buffer are updated.
                                                mOperateListener.onAuthDone(true, null);

                                                setUserPreferAuthOperateType(getPreferredAuthUserID(), getOperatingCert(), 32);
                                                //保存pwd
                                                if (isNeedStorePwd()) {
                                                    if (!TextUtils.isEmpty(getPwdText())) {
                                                        buffPwd(getPreferredAuthUserID(), getPwdText(), operatingCert);
                                                    }
                                                } else {
                                                    removePwdBuff(getPreferredAuthUserID(), operatingCert);
                                                }
                                            }
                                        };
                                        fingerprintAuthManager.startAuth(finalInputQRData, hashedSourcePwd, (short) 4, currentDeviceID, finalInputUrl);
                                    } catch (PkiException e) {
                                        // If hashing throws, the exception is only printed.
                                        // Neither startAuth nor the listener is called, and the
                                        // screen stays as it was.
                                        e.printStackTrace();
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                } else if (authType == 64) {
                                    // The typed password goes with the JPEG photo bytes through
                                    // submitBytesSignature. A success stores no preferred type and
                                    // leaves the password buffer untouched.
                                    final TakeFacePicDialog faceDialog = TakeFacePicDialog.newInstance(activity);
                                    faceDialog.requestPermission();
                                    faceDialog.mFaceDetectCallBack = new FaceDetectCallback() {
                                        @Override
                                        public void onFaceDetected(final Bitmap bitmap) {

                                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                                            final WaitDialog waitDialog = WaitDialog.newInstance(activity);
                                            authHelper.submitBytesSignature(
                                                    getPreferredAuthUserID(),
                                                    currentDeviceID,
                                                    finalInputQRData,
                                                    finalInputPwd,
                                                    finalInputUrl,
                                                    baos.toByteArray(),
                                                    activity,
                                                    new ThreadCallback<Boolean>() {
                                                        @Override
                                                        public void onFinished() {

                                                            waitDialog.showWaitDialog("提示", "正在进行后台处理...");

                                                        }

                                                        @Override
                                                        public void onResult(boolean success, Boolean result) {

                                                            waitDialog.dismissWaitDialog();
                                                            if (!success) return;

                                                            if (result == null || !result) {
                                                                final ErrorMessage errorMessage = authHelper.getLastError();
                                                                if (errorMessage != null && errorMessage.getServerCode() != null &&
                                                                        errorMessage.getServerCode() == -3) {
                                                                    showPwdError(getOperatingCert());
                                                                } else {
                                                                    showErrorMessage(ErrorMessage.getErrorMsg(errorMessage));

                                                                }
                                                                return;
                                                            }

                                                            mOperateListener.onAuthDone(true, null);
                                                        }
                                                    });
                                        }
                                    };
                                }
                            }
                        }
                    }
                });

            } else if (v == operateButton) {

                // 列出其余可选的认证方式
                final AuthModelDialog authDialog = AuthModelDialog.create(activity);
                // Counts only the options actually added, so the dialog slots stay consecutive
                // when the current type or an unknown value is skipped.
                int temp_index = 0;
                // availableAuthTypes is assigned only in the server-refresh callback of wakeUp.
                for (final Integer index : availableAuthTypes) {
                    String optName;
                    AuthModelDialog.OptionItem optionItem = new AuthModelDialog.OptionItem();
                    // The current type is left out. With availableAuthTypes {2, 16} and authType
                    // 16, only the SMS option is added, at slot 0.
                    if (authType == index) continue;
                    // Values 8 and 64 both carry the face label. Any value not listed is skipped
                    // by continue without using a slot.
                    switch (index) {
                        case 16:
                            optName = "密码验证";
                            break;
                        case 8:
                            optName = "刷脸验证";
                            break;
                        case 2:
                            optName = "短信验证";
                            break;
                        case 32:
                            optName = "指纹验证";
                            break;
                        case 64:
                            optName = "刷脸验证";
                            break;
                        default:
                            continue;
                    }
                    optionItem.text = optName;
                    optionItem.action = new Runnable() {

                        @Override
                        public void run() {

                            authDialog.dismiss();
                            // For 16, 32 and 64, the account's getHasBoundModel mask must contain
                            // the chosen flag. Otherwise an alert is shown and authType is left
                            // unchanged.
                            if (index == 16 ||
                                    index == 32 ||
                                    index == 64) {
                                CloudKeyAccount preferredCloudKeyAccount = getPreferredCloudKeyAccount();
                                int boundRecord = preferredCloudKeyAccount.getHasBoundModel();
                                if (!BitFlags.hasFlag(boundRecord, index)) {
                                    AlertUtil.showAlert(activity, "提示", "当前用户不支持所选认证方式");
                                    return;
                                }
                            }
                            authType = index;

                            // The face and SMS types show the remote-user button and hide the
                            // bound one. The other types do the reverse, and the bound button also
                            // depends on the account count.
                            if (index == 8 ||
                                    index == 8 ||
                                    index == 2) {
                                updateUserSelectButtons(true);
                                updateBoundUserButton(false);
                            } else {
                                updateUserSelectButtons(false);
                                updateBoundUserButton(true);
                            }
                            // wakeUp re-runs initViews and, when a certificate exists,
                            // refreshAuthType, which can change the choice again. For example, a
                            // chosen 64 becomes 8 there, because that method stores 64 as 8.
                            wakeUp();
                        }
                    };
                    authDialog.setOption(temp_index++, optionItem);

                }

                authDialog.show();

            } else if (v == smsButton) {

                    // With a cached password, submitAccountAsync requests the code without a typed
                    // password. Otherwise the typed password is required and goes through
                    // submitTextAsync.
                    if (isUsePwdCache()) {
                        authHelper.submitAccountAsync(getPreferredAuthUserID(), currentCert, activity, null,
                                new ThreadCallback<Integer>() {
                                    @Override
                                    public void onFinished() {
                                        smsButton.setEnabled(false);
                                        showContent("正在请求，请稍候...");
                                    }

                                    @Override
                                    public void onResult(boolean success, Integer result) {

                                        smsButton.setEnabled(true);
                                        if (!success) {
                                            showErrorMessage("操作被中断");
                                            return;
                                        }

                                        // A positive result is used as the countdown length in
                                        // seconds for startSmsCountdown. Null, zero or a negative
                                        // value falls to the error branch.
                                        if (result != null && result > 0) {
                                            showContent("短信已发送，请注意查收");
                                            startSmsCountdown(result);
                                        } else {
                                            final ErrorMessage errorMessage = authHelper.getLastError();
                                            if (errorMessage != null && errorMessage.getServerCode() != null &&
                                                    errorMessage.getServerCode() == -3) {
                                                // For server code -3, the password mask is turned
                                                // off before showPwdError.
                                                showPwdMask(false);
                                                showPwdError(currentCert);
                                            } else {
                                                showErrorMessage(ErrorMessage.getErrorMsg(errorMessage));
                                            }

                                        }
                                    }
                                });
                    } else {
                        if (TextUtils.isEmpty(getPwdText())) {
                            showErrorMessage("请输入密码");
                            return;
                        }
                        final String pwd = getPwdText();
                        // send sms code with pwd
                        final WaitDialog waitDialog = WaitDialog.newInstance(activity);
                        authHelper.submitTextAsync(getPreferredAuthUserID(), pwd, currentCert, activity, null,
                                new ThreadCallback<Integer>() {
                                    @Override
                                    public void onFinished() {
                                        waitDialog.showWaitDialog("提示", "正在与后台通信，请稍候...");
                                    }

                                    @Override
                                    public void onResult(boolean success, Integer result) {

                                        waitDialog.dismissWaitDialog();
                                        // An interrupted send shows an alert. The network-cancel
                                        // error reaches the listener only when the alert is
                                        // closed.
                                        if (!success) {
                                            CKLog.d("abc", "BELRERIX_CLOUD_KEY_NETWORK_OPERATE_CANCEL");
                                            final ErrorMessage cancelMsg = ErrorMessage.genLocalErrorMessage(BelrerixCloudKeyConstant.BELRERIX_CLOUD_KEY_NETWORK_OPERATE_CANCEL);
                                            AlertDialog.Builder builder = new AlertDialog.Builder(CKV3PinInputAuthViewHolder.this.activity);
                                            builder.setTitle("错误");
                                            builder.setMessage("网络操作中断");
                                            builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    CKV3PinInputAuthViewHolder.this.mOperateListener.onAuthDone(false, cancelMsg);
                                                    dialog.dismiss();
                                                }
                                            });
                                            builder.create().show();
                                            return;
                                        }

                                        if (result != null && result > 0) {
                                            showContent("验证短信已发送，请注意查收");
                                            startSmsCountdown(result);
                                        } else {
                                            final ErrorMessage errorMessage = authHelper.getLastError();
                                            if (errorMessage != null && errorMessage.getServerCode() != null &&
                                                    errorMessage.getServerCode() == -3) {
                                                showPwdError(currentCert);
                                            } else {
                                                // Failures other than -3 show a short toast here
                                                // instead of showErrorMessage.
                                                Toast.makeText(activity, "操作失败，错误信息" + ErrorMessage.getErrorMsg(errorMessage), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                });
                    }
            }else if (v==boundUserButton){
                // Opens the local bound-user list for the current operating certificate.
                showLocalBoundUserSelectDialog(getOperatingCert());
            }else if (v==remoteUserButton){
                // Opens the remote user list for the current operating certificate.
                showUserSelectDialog(getOperatingCert());
            }

        }
    };

    /**
     * Rebinds the views, then either loads user data for the QR identity from the server when no
     * operating certificate exists, or goes straight to refreshAuthType. It also sets SMS
     * visibility and applies the preset password. Any exception is printed and swallowed, leaving
     * the screen as far as it got.
     */
    public final void wakeUp() {

        try {
            initViews(rootView);
            // do/while(false) skips the server request with break when an operating certificate is
            // already present.
            do {
                if (getOperatingCert() != null) break;

                // qr data not saved yet , need get the saved data from the server.
                refreshUserDataByAuthQrIdentity(
                        mQRData.getQ(),
                        mQRData.getU(),
                        null,
                        new BelrerixCloudKeyCallBack<TypedValueStore>() {
                            @Override
                            public void complete(int code, String message, TypedValueStore result) {

                                // The superclass handler runs first, before the code is checked.
                                super.complete(code, message, result);
                                // Any code other than 1 is a failure: the message is shown and
                                // nothing else changes.
                                if (code != 1) {
                                    showErrorMessage(message);
                                    return;
                                }
                                // Reached only after a successful load. It shows the user name,
                                // then takes the account's preferred type as the starting
                                // authType.
                                setTxtUserName(getUserName());
                                authType = getPreferredCloudKeyAccount().getPreferAuthType();
                                int remoteFilterType=getPreferredCloudKeyAccount().getHasRegisteredModel();
                                int localOfferType=mQRData.getL();
                                // A remote mask of 0 means the QR's local mask is used unchanged.
                                // Otherwise the two masks are ANDed. For example, remote 18 and
                                // local 24 give 18 & 24 = 16.
                                int validTypes = (remoteFilterType ==0?localOfferType:remoteFilterType& localOfferType);
                                // When hasFlag reports flag 2 in the remote mask but not in
                                // validTypes, 2 is added. Continuing the example, 16 becomes 18.
                                if (BitFlags.hasFlag(remoteFilterType,2)&&!BitFlags.hasFlag(validTypes,2)) validTypes+=2;
                                // splitFlags turns the mask into the array that the option list
                                // iterates.
                                availableAuthTypes =
                                        BitFlags.splitFlags(validTypes);
                                if (availableAuthTypes.length>=2)
                                    operateButton.setVisibility(View.VISIBLE);
                                else operateButton.setVisibility(View.GONE);
                                // Passes true when a buffered password exists, which makes
                                // accountCallBack start an automatic check. false makes it do
                                // nothing.
                                accountCallBack.complete(1, null, getPreferredUserPwdBuff()!=null);
                                // Runs after accountCallBack.complete returns, narrowing authType
                                // to one type and updating the button label.
                                refreshAuthType();

                                // A missing bound device only shows a message. Password,
                                // fingerprint and face-bytes clicks are later stopped by the
                                // device-ID check in onClick.
                                if (getPreferredCloudKeyAccount().getBoundDeviceID() == null) showErrorMessage("用户未绑定设备");
                            }
                        });
            } while (false);

            // Runs right after the request is started. Without a certificate, refreshAuthType is
            // left to the callback above.
            if (getOperatingCert() != null) {
                refreshAuthType();
            }
            // Uses authType as it is now. refreshAuthType sets this visibility again whenever it
            // runs.
            setSmsGroupVisible(authType == 2);
            // Preset password handling is repeated on every wakeUp, so the field state follows
            // mPresetPwd each time.
            if (!TextUtils.isEmpty(mPresetPwd)) {
                pwdInput.setText(mPresetPwd);
                pwdInput.setEnabled(false);
            } else {
                pwdInput.setEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 根据二维码支持的方式确定当前认证方式并刷新界面
     */
    final void refreshAuthType() {
        // When authType is unset or not offered by the QR mask, the whole mask is taken and then
        // narrowed. Example: mask 48 with authType 0 gives 48; it has no 64 or 8 flag, so the 32
        // branch sets authType to 32 and labels the button for fingerprint.
        if (authType == 0 || !BitFlags.hasFlag(mQRData.getL(), authType)) {
            authType = mQRData.getL();
        }
        // Priority is face (64 or 8, both stored as 8), then fingerprint 32, password 16 and SMS
        // 2.
        if (BitFlags.hasFlag(authType, 64) || BitFlags.hasFlag(authType, 8)) {
            authType = 8;
            okButton.setText("刷脸验证");
            updateUserSelectButtons(true);
            updateBoundUserButton(false);
        } else if (BitFlags.hasFlag(authType, 32)) {
            okButton.setText("指纹验证");
            authType = 32;
            updateUserSelectButtons(false);
            updateBoundUserButton(true);
        } else if (BitFlags.hasFlag(authType, 16)) {
            authType = 16;
            okButton.setText("密码验证");
            updateUserSelectButtons(false);
            updateBoundUserButton(true);
        } else if (BitFlags.hasFlag(authType, 2)) {
            authType = 2;
            okButton.setText("短信验证");
            updateUserSelectButtons(true);
            updateBoundUserButton(false);
        } else {
            // No known flag matched. The OK button is disabled and labelled as unsupported, and
            // authType keeps the unmatched value.
            okButton.setEnabled(false);
            okButton.setText("不支持扫码认证");
        }
        setSmsGroupVisible(authType == 2);
    }

    /**
     * Maps the flag to VISIBLE or GONE for the SMS group, and logs a warning on every call.
     */
    private void setSmsGroupVisible(boolean visible) {
        Log.w("abc", "showUserSelectFromRemote sms input");
        int visibility = View.GONE;
        if (visible) {
            visibility = View.VISIBLE;
        }
        smsGroup.setVisibility(visibility);
    }

    /**
     * true hides the bound-user button and shows the remote one when user selection is allowed.
     * false hides the remote one and leaves the bound button to updateBoundUserButton. Buttons
     * that are null are skipped.
     */
    final void updateUserSelectButtons(boolean userSelectRemind) {
        if (boundUserButton != null) {
            if (userSelectRemind) {
                boundUserButton.setVisibility(View.GONE);
            }
        }
        if (remoteUserButton != null) {
            if (userSelectRemind && BelrerixCloudKeyConfiguration.getCustomerConfig().isAllowSelectUser()) {
                remoteUserButton.setVisibility(View.VISIBLE);
            } else {
                remoteUserButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the field text exactly as entered. An empty string is what the empty-password checks
     * test.
     */
    final String getPwdText() {
        return pwdInput.getText().toString();
    }

    /**
     * Counts local accounts for the operating certificate on a background thread. The bound-user
     * button is shown only when userSelectRemind is true, more than one account exists and
     * selection is allowed. For example, two accounts with true shows it, and one account hides
     * it.
     */
    final void updateBoundUserButton(boolean userSelectRemind) {


        new AsyncTask<Void, String, Integer>() {

            private Integer getUserCount() {
                CloudKeyService service = DeviceCloudKeyService2.getInstance();
                Integer size = 0;
                try {
                    // A PkiException publishes its message for a toast on the UI thread and counts
                    // as zero accounts, so the button is hidden.
                    size = service.listAccounts(getOperatingCert()).size();
                } catch (PkiException e) {
                    e.printStackTrace();
                    publishProgress(e.getMessage());
                    return 0;
                }
                return size;
            }

            @Override
            protected Integer doInBackground(Void... params) {
                return getUserCount();
            }

            @Override
            protected void onProgressUpdate(String... params) {
                super.onProgressUpdate(params);
                Toast.makeText(activity, "发生错误，" + params[0], Toast.LENGTH_LONG).show();
            }

            @Override
            protected void onPostExecute(Integer integer) {

                super.onPostExecute(integer);
                if (userSelectRemind && integer > 1 && BelrerixCloudKeyConfiguration.getCustomerConfig().isAllowSelectUser()) {
                    boundUserButton.setVisibility(View.VISIBLE);
                }
                else boundUserButton.setVisibility(View.GONE);
            }
        }.execute();

    }

    /**
     * Returns the SMS code as typed. The SMS check path tests it for emptiness before sending.
     */
    final String getSmsCodeText() {
        return smsCodeInput.getText().toString();
    }

    /**
     * Sends the QR data, offered mask and URL to verifyWithContext. Every OK press and the
     * cached-password path wait for this callback before branching.
     */
    public void checkAuthAccept(ThreadCallback<Boolean> checkCheckoutCallback) {

        authHelper.verifyWithContext(activity, mQRData.getQ(), mQRData.getL(), mQRData.getU(), checkCheckoutCallback);
    }

    /**
     * Closes only the shared wait dialog. Dialogs created per request by the face and SMS paths
     * are not touched.
     */
    public void onBackPress() {

        mWaitDialog.dismissWaitDialog();
    }


    /**
     * Sets the header title. A back press in the header reports a user-cancel failure to the
     * listener, and closing the screen is left to the listener.
     */
    public void setHeaderViewHolder(CKV3HeaderViewHolder header) {
        header.setTitle("云密钥身份认证");
        header.setBackPressOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOperateListener.onAuthDone(false, ErrorMessage.genLocalErrorMessage(BelrerixCloudKeyConstant.BELRERIX_CLOUD_KEY_USER_CANCEL));
            }
        });
    }

    /**
     * Starts a one-second countdown on the SMS button. Example with duration 3: the ticks show 3,
     * 2 and 1, then the fourth tick writes 0, drops remaining to -1, restores the label and
     * cancels the timer, so the button is usable about three seconds after the first tick.
     */
    protected final void startSmsCountdown(final int duration) {
        // Cancels any countdown still running, so only the newest timer updates the button.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        final Timer timer = new Timer();
        countdownTimer = timer;
        // The first tick runs at once, and then one tick runs every 1000 ms.
        countdownTimer.schedule(new TimerTask() {
            // Read and decremented only inside the runnable posted to the UI thread.
            int remaining = duration;

            @Override
            public void run() {

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        smsButton.setEnabled(false);
                        // The current value is shown first and decremented afterwards, so a value
                        // of 0 is displayed and then replaced in the same tick.
                        smsButton.setText("(" + (remaining--) + "秒)");
                        if (remaining < 0) {
                            smsButton.setText("发送短信");
                            smsButton.setEnabled(true);
                            // Cancelling this countdown's Timer stops further ticks and ends
                            // its thread.
                            timer.cancel();
                        }
                    }
                });
            }
        }, 0, 1000);

    }

}
