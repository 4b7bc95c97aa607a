/*
 * Drives a screen that confirms a scanned QR authentication request with a password and a captured
 * face photo. newInstance binds the views and creates a CertSignTasks presenter, and setQRData
 * stores the QR data and resolves the account and operating certificate through the inherited
 * refreshUserDataByAuthQrIdentity. setQRData must run before the OK button is tapped, because the
 * click handler reads qrData directly. On OK, the password comes either from the presenter's cache
 * via requestAuthSignature or from the typed field, where it is hashed. The camera dialog then
 * opens, and the captured bitmap is sent with the password, the QR q and u values, the user ID and
 * the certificate to submitBitmapSignature. A success goes to OperateListener and updates the
 * inherited password buffer, and a failure shows the presenter's last error.
 */
package net.belrerix.pki.cloudkey.ui.widget;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.belrerix.pki.cloudkey.R;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyCallBack;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyConstant;
import net.belrerix.pki.cloudkey.model.pojo.CloudKeyQRV2;
import net.belrerix.pki.cloudkey.thread.ThreadCallback;
import net.belrerix.pki.cloudkey.ui.CertSignTasks;
import net.belrerix.pki.cloudkey.ui.CertUserHelper;
import net.belrerix.pki.cloudkey.ui.facelogin.FaceDetectCallback;
import net.belrerix.pki.cloudkey.ui.facelogin.TakeFacePicDialog;
import net.belrerix.pki.cloudkey.utility.CKLog;
import net.belrerix.pki.cloudkey.utility.DeviceInfoUtil;
import net.belrerix.pki.cloudkey.utility.ErrorMessage;

import java.io.UnsupportedEncodingException;

/**
 * Inherited CertUserHelper methods supply the account, operating certificate, password-cache
 * checks, user selection and on-screen messages used throughout.
 */
public final class CKV3PinInputAndFaceAuthViewHolder extends CertUserHelper {
    /**
     * Builds and wires a holder in one step. Any failure is printed and turned into a null return
     * instead of an exception, for example when initView finds the OK button, content text or
     * password field missing from the layout.
     */
    public static CKV3PinInputAndFaceAuthViewHolder newInstance(@NonNull AppCompatActivity activity,
                                                                @NonNull View rootView) {
        CKV3PinInputAndFaceAuthViewHolder instance = new CKV3PinInputAndFaceAuthViewHolder();
        try {
            // activity is assigned first because both WaitDialog.newInstance and initView (through
            // bindView) receive it.
            instance.activity = activity;
            instance.waitDialog = WaitDialog.newInstance(instance.activity);
            instance.initView(rootView);
            return instance;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    TextView selectRemoteUserView;
    /**
     * QR request data set by setQRData; its q and u values go with every signature submission.
     */
    CloudKeyQRV2 qrData;
    /**
     * Shown only around the user-data refresh in setQRData; each submission creates its own
     * WaitDialog instead.
     */
    WaitDialog waitDialog;
    /**
     * Created anew by each initView call, so the error later read through getLastError belongs to
     * the presenter of the latest bind.
     */
    CertSignTasks presenter;
    AppCompatActivity activity;

    public View mRootView;
    public EditText mEditPwd;
    public Button mBtnOk;
    /**
     * Set through setPwd and applied only by awake; when non-empty it fills the password field and
     * locks it.
     */
    public String mPresetPwd;

    private final int pinMaxLength = 4;
    private View accountGroupView;
    private TextView contentView;
    private View chooseOperationView;

    /**
     * Private so instances come only from newInstance, which sets the activity and wait dialog
     * that the other methods rely on.
     */
    private CKV3PinInputAndFaceAuthViewHolder() {
    }

    private BelrerixCloudKeyCallBack<Boolean> verifyCallback = new BelrerixCloudKeyCallBack<Boolean>() {
        @Override
        public void complete(int code, String descryption, Boolean isVerified) {
            if (isVerified) {
                final String originQRIdentity = qrData.getQ();
                final String qrUrl = qrData.getU();
                presenter.requestAuthSignature(getOperatingCert(), activity, new ThreadCallback<String>() {

                    @Override
                    public void onFinished() {
                        showContent("正在加载..");
                    }

                    @Override
                    public void onResult(boolean success, final String pwd) {
                        if (pwd == null) {
                            showPwdMask(false);
                            return;
                        }

                        showContent("开始拍照");
                        final TakeFacePicDialog takeFacePicDialog = TakeFacePicDialog.newInstance(activity);

                        takeFacePicDialog.mFaceDetectCallBack = new FaceDetectCallback() {
                            @Override
                            public void onFaceDetected(Bitmap faceBitmap) {
                                final WaitDialog waitDialog = WaitDialog.newInstance(activity);

                                ThreadCallback<Boolean> callback = new ThreadCallback<Boolean>() {

                                    @Override
                                    public void onFinished() {
                                        waitDialog.showWaitDialog("提示", "正在进行后台处理...");
                                    }

                                    @Override
                                    public void onResult(boolean success, Boolean result) {
                                        waitDialog.dismissWaitDialog();
                                        if (success) {
                                            if (result != null && result) {
                                                mOperateListener.onFaceAuthDone(true, null);

                                                if (isNeedStorePwd()) {
                                                    if (!TextUtils.isEmpty(getPwd())) {
                                                        buffPwd(getPreferredAuthUserID(), getPwd(), getOperatingCert());
                                                    }
                                                } else {
                                                    removePwdBuff(getPreferredAuthUserID(), getOperatingCert());
                                                }
                                            } else {
                                                ErrorMessage happenedError = CKV3PinInputAndFaceAuthViewHolder.this.presenter.getLastError();
                                                showErrorMessage(ErrorMessage.getErrorMsg(happenedError));
                                                if (happenedError != null && happenedError.getServerCode() != null
                                                        && happenedError.getServerCode().intValue() == -3) {
                                                    CKV3PinInputAndFaceAuthViewHolder.super.showPwdMask(false);
                                                }
                                            }
                                        }
                                    }
                                };
                                presenter.submitBitmapSignature(getPreferredAuthUserID(), originQRIdentity, pwd, qrUrl, faceBitmap, activity, getOperatingCert(), callback);
                            }
                        };
                        takeFacePicDialog.requestPermission();
                    }
                });
            }
        }
    };


    /**
     * Re-runs initView on the stored root view, which rebinds the views and listeners and replaces
     * the presenter, then relabels the button and applies the preset password. An exception is
     * printed and the remaining steps are skipped.
     */
    public void awake() {
        try {
            initView(mRootView);

            mBtnOk.setText("刷脸验证");
            // A preset value is shown and the field disabled so the user cannot change it; a null
            // or empty preset leaves the field editable.
            if (!TextUtils.isEmpty(mPresetPwd)) {
                mEditPwd.setText(mPresetPwd);
                mEditPwd.setEnabled(false);
            } else {
                mEditPwd.setEnabled(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Stores the root view, binds the superclass to it, looks up this screen's views, hides the
     * operation chooser, shows the account area and attaches one shared click listener.
     */
    public void initView(View rootView) throws Exception {
        mRootView = rootView;
        CKV3PinInputAndFaceAuthViewHolder.super.bindView(mRootView, activity);

        mBtnOk = (Button) mRootView.findViewById(R.id.btn_ok);
        contentView = (TextView) mRootView.findViewById(R.id.txt_content);
        mEditPwd = (EditText) mRootView.findViewById(R.id.edit_pwd_input);
        accountGroupView = mRootView.findViewById(R.id.group_account);
        selectRemoteUserView = (TextView) mRootView.findViewById(R.id.btn_sel_remote_user);

        /**
         * 隐藏操作选择按钮，显示账号区域
         */
        chooseOperationView = mRootView.findViewById(R.id.btn_choose_operation);
        chooseOperationView.setVisibility(View.GONE);
        accountGroupView.setVisibility(View.VISIBLE);
        // Only these three views are checked; the resulting exception becomes a null from
        // newInstance or a printed trace in awake.
        if (contentView == null || mBtnOk == null || mEditPwd == null)
            throw new Exception("Invalid View");

        // Both buttons share clickListener, which tells them apart by identity with the fields
        // assigned above.
        mBtnOk.setOnClickListener(clickListener);
        selectRemoteUserView.setOnClickListener(clickListener);
        selectRemoteUserView.setVisibility(View.VISIBLE);

        presenter = new CertSignTasks();
    }

    @Override
    public void exist() {

    }

    /**
     * Only stores the value; it reaches the field on the next awake call.
     */
    public void setPwd(String pwd) {
        mPresetPwd = pwd;
    }

    /**
     * Sets the header title and makes back press report a failed outcome carrying a local
     * user-cancel error; if the listener has been set to null the press does nothing.
     */
    public void setHeaderViewHolder(CKV3HeaderViewHolder headerViewHolder) {
        headerViewHolder.setTitle("云密钥身份认证");
        headerViewHolder.setBackPressOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOperateListener != null)
                    mOperateListener.onFaceAuthDone(false, ErrorMessage.genLocalErrorMessage(BelrerixCloudKeyConstant.BELRERIX_CLOUD_KEY_USER_CANCEL));
            }
        });
    }

    /**
     * Stores the QR data and shows the wait dialog while user data is refreshed by the q and u
     * values. The dialog is dismissed before the outcome is checked.
     */
    public void setQRData(CloudKeyQRV2 qrData) {
        this.qrData = qrData;

        this.qrData.getL();

        String desc = "正在与后台通信，请稍候...";
        String title = "提示";
        waitDialog.showWaitDialog(title, desc);
        // The callback's result object is not used; the outcome is read back through the inherited
        // getters once the code is checked.
        refreshUserDataByAuthQrIdentity( this.qrData.getQ(), this.qrData.getU(), null, new BelrerixCloudKeyCallBack() {
            @Override
            public void complete(int code, String message, Object result) {
                waitDialog.dismissWaitDialog();
                // Only code 1 counts as success. Even then the user name is shown only when both
                // an account and an operating certificate were resolved; otherwise the same
                // message is shown.
                if( code != 1 ){
                    showErrorMessage(message);
                    return;
                }

                if( getPreferredCloudKeyAccount() == null || getOperatingCert() == null ){
                    showErrorMessage(message);
                    return;
                }

                // Reached only when code is 1 and both the account and the operating certificate
                // are non-null.
                setTxtUserName( getUserName() );
            }
        });
    }

    /**
     * The OK button runs one of two face-authentication flows, and the remote-user button opens
     * user selection.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mBtnOk) {
                // The inherited isUsePwdCache decides the source of the password: the presenter's
                // cache in this branch, the typed field in the else branch.
                if (isUsePwdCache()) {//已缓存密码
                    final String originQRIdentity = qrData.getQ();
                    final String qrUrl = qrData.getU();
                    // The presenter resolves the password for the operating certificate and
                    // delivers it to onResult; onFinished shows a loading text meanwhile.
                    presenter.requestAuthSignature(getOperatingCert(), activity, new ThreadCallback<String>() {

                        @Override
                        public void onFinished() {
                            showContent("正在加载..");
                        }

                        @Override
                        public void onResult(boolean success, final String pwd) {
                            // Only a null pwd matters here and the success flag is ignored: with
                            // null, the inherited showPwdMask(false) is called and the camera
                            // never opens.
                            if (pwd == null) {
                                showPwdMask(false);
                                return;
                            }

                            showContent("开始拍照");
                            final TakeFacePicDialog takeFacePicDialog = TakeFacePicDialog.newInstance(activity);

                            // The face handler is attached before requestPermission, so a face
                            // captured after permission is granted reaches this submission code.
                            takeFacePicDialog.mFaceDetectCallBack = new FaceDetectCallback() {
                                @Override
                                public void onFaceDetected(Bitmap faceBitmap) {
                                    // A fresh dialog per submission, separate from the field
                                    // waitDialog used by setQRData.
                                    final WaitDialog waitDialog = WaitDialog.newInstance(activity);

                                    ThreadCallback<Boolean> callback = new ThreadCallback<Boolean>() {

                                        @Override
                                        public void onFinished() {
                                            waitDialog.showWaitDialog("提示", "正在进行后台处理...");
                                        }

                                        @Override
                                        public void onResult(boolean success, Boolean result) {
                                            // Dismissed first in every outcome; when success is
                                            // false nothing else follows, with no message and no
                                            // listener call.
                                            waitDialog.dismissWaitDialog();
                                            if (success) {
                                                // Both the success flag and a Boolean.TRUE result
                                                // are required; a null or false result goes to the
                                                // error branch.
                                                if (result != null && result) {
                                                    // The listener hears of the success before the
                                                    // password buffer is updated.
                                                    mOperateListener.onFaceAuthDone(true, null);

                                                    // With isNeedStorePwd the current field text is
                                                    // buffered for this user and certificate if
                                                    // non-empty; otherwise any buffered password for
                                                    // that pair is removed.
                                                    if (isNeedStorePwd()) {
                                                        if (!TextUtils.isEmpty(getPwd())) {
                                                            buffPwd(getPreferredAuthUserID(), getPwd(), getOperatingCert());
                                                        }
                                                    } else {
                                                        removePwdBuff(getPreferredAuthUserID(), getOperatingCert());
                                                    }
                                                } else {
                                                    // Shows the presenter's last error. A server code of
                                                    // -3 also calls the inherited showPwdMask(false): an
                                                    // error with server code -3 gets both, while a null
                                                    // error or null server code gets only the message.
                                                    ErrorMessage happenedError = CKV3PinInputAndFaceAuthViewHolder.this.presenter.getLastError();
                                                    showErrorMessage(ErrorMessage.getErrorMsg(happenedError));
                                                    if (happenedError != null && happenedError.getServerCode() != null
                                                            && happenedError.getServerCode().intValue() == -3) {
                                                        CKV3PinInputAndFaceAuthViewHolder.super.showPwdMask(false);
                                                    }
                                                }
                                            }
                                        }
                                    };
                                    // In the cached branch the pwd from requestAuthSignature is
                                    // submitted as received, with no hashing here.
                                    presenter.submitBitmapSignature(getPreferredAuthUserID(), originQRIdentity, pwd, qrUrl, faceBitmap, activity, getOperatingCert(), callback);
                                }
                            };
                            takeFacePicDialog.requestPermission();
                        }
                    });
                } else {//未缓存密码
                    // An empty field only prompts for a password; no camera dialog is created.
                    if (TextUtils.isEmpty(getPwd())) {
                        showErrorMessage("请输入密码");
                    } else {
                        // Captured as final at tap time, so later edits to the field do not change
                        // what this submission hashes.
                        final String pwd = getPwd();
                        final String originQRIdentity = qrData.getQ();
                        final String qrUrl = qrData.getU();

                        final TakeFacePicDialog takeFacePicDialog = TakeFacePicDialog.newInstance(activity);
                        takeFacePicDialog.requestPermission();

                        takeFacePicDialog.mFaceDetectCallBack = new FaceDetectCallback() {
                            @Override
                            public void onFaceDetected(Bitmap faceBitmap) {
                                try {
                                    // The typed password's UTF-8 bytes are hashed by
                                    // computeHashHex, and that result, not the plain text, is what
                                    // gets submitted.
                                    String strHashB64EncodedForUtf8 = DeviceInfoUtil.computeHashHex(pwd.getBytes("utf-8"));

                                    final WaitDialog waitDialog = WaitDialog.newInstance(activity);

                                    ThreadCallback<Boolean> callback = new ThreadCallback<Boolean>() {

                                        @Override
                                        public void onFinished() {
                                            waitDialog.showWaitDialog("提示", "正在进行后台处理...");
                                        }

                                        @Override
                                        public void onResult(boolean success, Boolean result) {
                                            waitDialog.dismissWaitDialog();
                                            if (success) {
                                                // Same rule as the cached flow: success needs both
                                                // the flag and a Boolean.TRUE result.
                                                if (result != null && result) {
                                                    mOperateListener.onFaceAuthDone(true, null);

                                                    // Buffering reads getPwd() again at success time, so
                                                    // it stores the field's current text rather than the
                                                    // hash that was submitted.
                                                    if (isNeedStorePwd()) {
                                                        if (!TextUtils.isEmpty(getPwd())) {
                                                            buffPwd(getPreferredAuthUserID(), getPwd(), getOperatingCert());
                                                        }
                                                    } else {
                                                        removePwdBuff(getPreferredAuthUserID(), getOperatingCert());
                                                    }
                                                } else {
                                                    // Same error handling as the cached flow: the
                                                    // message is always shown, and showPwdMask(false) is
                                                    // called only for server code -3.
                                                    ErrorMessage happenedError = CKV3PinInputAndFaceAuthViewHolder.this.presenter.getLastError();
                                                    showErrorMessage(ErrorMessage.getErrorMsg(happenedError));
                                                    if (happenedError != null && happenedError.getServerCode() != null
                                                            && happenedError.getServerCode().intValue() == -3) {
                                                        CKV3PinInputAndFaceAuthViewHolder.super.showPwdMask(false);
                                                    }
                                                }
                                            }
                                        }
                                    };


                                    // Submits the hashed password together with the QR identity q,
                                    // the QR URL u, the face bitmap and the operating certificate.
                                    presenter.submitBitmapSignature(getPreferredAuthUserID(), originQRIdentity, strHashB64EncodedForUtf8, qrUrl, faceBitmap, activity, getOperatingCert(), callback);


                                } catch (UnsupportedEncodingException ex) {
                                    ex.printStackTrace();
                                    return;
                                }
                            }
                        };
                    }
                }
            } else if( v == selectRemoteUserView ){
                // Opens the inherited user-selection dialog for the current operating certificate.
                showUserSelectDialog(getOperatingCert());
            }
        }
    };


    /**
     * Reads the field text on every call, so each caller sees the value as it stands at that
     * moment.
     */
    final String getPwd() {
        return mEditPwd.getText().toString();
    }

    /**
     * Receives the final outcome: true with a null error after a verified submission, or false
     * with a user-cancel error from the header back button; server-side failures are only shown on
     * screen.
     */
    public interface OperateListener {
        void onFaceAuthDone(boolean succ, ErrorMessage lastErr);
    }

    /**
     * Default listener only logs, so the success paths, which call it without a null check, can
     * run before setOperateListener is used.
     */
    public OperateListener mOperateListener = new OperateListener() {
        @Override
        public void onFaceAuthDone(boolean succ, ErrorMessage errMsg) {
            CKLog.d("abc", "CKV3PinInputAuthViewHolder onFaceAuthDone");
        }
    };

    /**
     * Replaces the logging default; the new listener receives both face-flow successes and the
     * back-press cancel.
     */
    public void setOperateListener(OperateListener listener) {
        mOperateListener = listener;
    }

}
