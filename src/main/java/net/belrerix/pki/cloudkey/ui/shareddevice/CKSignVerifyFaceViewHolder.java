/*
 * Confirms a user for a signing or verification request by combining a service QR code, a password
 * or cached credential, and a photo of the face. Pressing OK fetches the QR through the shared
 * helper. Then either a token from requestAuthSignature (cached password, pwd null) or a hash of
 * the typed password is submitted with the captured face image. After a successful submission,
 * when setSignParam supplied both a hash algorithm and a base64 hash, the hash is signed and the
 * bytes go to onCertReceived; otherwise onVerifyDone(true, ...) is reported. Callers set the
 * certificate, listener and sign parameters before OK is pressed, because each async stage reads
 * these fields when it runs.
 */
package net.belrerix.pki.cloudkey.ui.shareddevice;

import android.graphics.Bitmap;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyCallBack;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyConstant;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceQR;
import net.belrerix.pki.cloudkey.thread.ThreadCallback;
import net.belrerix.pki.cloudkey.ui.BasePinInputViewHolder;
import net.belrerix.pki.cloudkey.ui.CertResultListener;
import net.belrerix.pki.cloudkey.ui.CloudKeyUiSubPage;
import net.belrerix.pki.cloudkey.ui.facelogin.FaceDetectCallback;
import net.belrerix.pki.cloudkey.ui.facelogin.TakeFacePicDialog;
import net.belrerix.pki.cloudkey.ui.widget.WaitDialog;
import net.belrerix.pki.cloudkey.utility.DeviceInfoUtil;
import net.belrerix.pki.cloudkey.utility.ErrorMessage;
import net.belrerix.pki.cloudkey.utility.TypedValueStore;

/**
 * Holds the request state that the nested async callbacks in startQrVerify read later, so changing
 * a field mid-flow changes what later stages use.
 */
public final class CKSignVerifyFaceViewHolder extends BasePinInputViewHolder implements
        View.OnClickListener {
    /**
     * One helper instance serves every stage: the QR fetch, token request, face submission,
     * signing and getLastError all go through it, and onBackPress cancels it.
     */
    CloudKeyUiSubPage mHelper = new CloudKeyUiSubPage();
    /**
     * Together with mTbsHashB64 this picks the outcome: both non-null means the hash is signed,
     * either null means only verification is reported.
     */
    public Integer mHashAlgo;
    public String mTbsHashB64;
    public Certificate mSigningCert;
    /**
     * May stay null; every report checks it first, so without a listener results are only shown on
     * screen.
     */
    public CertResultListener mSignCallBack;

    /**
     * Shows the login prompt and routes the base class buttons to onClick; any exception from the
     * base constructor reaches the caller.
     */
    public CKSignVerifyFaceViewHolder(@NonNull AppCompatActivity activity, View rootView) throws Exception {
        super(activity, rootView);
        super.showContentText("请确认登陆用户，并输入对应的密码");
        super.setButtonsOnClickListener(this);
    }

    /**
     * Reloads the user data for mSigningCert, so setSigningCert should come first. Code 1 shows
     * the user name even when an exception message was shown too; any other code shows only
     * errorMsg.
     */
    public void wakeUp() {
        refreshUserDataByCert(mSigningCert, new BelrerixCloudKeyCallBack() {
            @Override
            public void complete(final int code, String errorMsg, PkiException exception, Object result) {
                // The result is cast to TypedValueStore before the super call, so a result of
                // another type throws ClassCastException here.
                super.complete(code, errorMsg, exception, (TypedValueStore) result);
                if (code == 1) {
                    if (exception != null) {
                        showErrorMessage(exception.getMessage());
                    }
                    setTxtUserName(getUserName());
                } else {
                    showErrorMessage(errorMsg);
                }


            }
        });
    }
    /**
     * Intentionally empty; no cleanup runs through this hook.
     */
    @Override
    public void exist() {

    }

    @Override
    public void onBackPress() {
        super.onBackPress();
        // Pending helper work is cancelled before the cancel is reported, so a late result is less
        // likely to follow the report.
        mHelper.cancel();
        ErrorMessage error = new ErrorMessage();
        error.setLocalCode(BelrerixCloudKeyConstant.BELRERIX_CLOUD_KEY_USER_CANCEL);
        // Without a listener the back press only cancels the helper and reports nothing.
        if (mSignCallBack == null)
            return;
        // Both callbacks get the same user-cancel error, so a listener waiting for a signature and
        // one waiting for verification each learn of the cancel.
        mSignCallBack.onCertReceived(null, error);
        mSignCallBack.onVerifyDone(false, getPwd(), error);
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnOk) {
            // With a cached password, null is passed as pwd, which makes startQrVerify take the
            // token path instead of hashing typed input.
            if (isUsePwdCache()){
                startQrVerify(mSigningCert, null, mHandler);
            } else{
                // 需要检测密码合法性
                if (verifyInput()) {
                    String pwd = getPwd();
                    startQrVerify(mSigningCert, pwd, mHandler);
                }
            }

        } else if (v == mTxtBtnSelectUser) {
            // Lets the user switch the account tied to the signing certificate before pressing OK.
            showUserSelectDialog(mSigningCert);

        }

    }

    /**
     * Either value may be null; the pair only triggers signing when both are set at the time face
     * verification succeeds.
     */
    public void setSignParam(Integer hashAlgo, String tbsHashB64) {
        mHashAlgo = hashAlgo;
        mTbsHashB64 = tbsHashB64;
    }

    public void setSignCallBack(CertResultListener callBack) {
        this.mSignCallBack = callBack;
    }

    public void setSigningCert(Certificate cert) {
        this.mSigningCert = cert;
    }


    /**
     * Runs the whole chain as nested callbacks: QR fetch, then credential choice by pwd, then face
     * capture, submission, and finally signing or a verify report. Each stage starts only from the
     * previous stage's success path.
     */
    private void startQrVerify(final Certificate cert, final String pwd, Handler handler) {
        // The number 8 is passed through unchanged. onFinished disables the password field and
        // onResult re-enables it before any outcome check, so every result path leaves it enabled.
        mHelper.fetchServiceQrAsync(mActivity, cert, handler, 8, new ThreadCallback() {

            @Override
            public void onFinished() {
                mEditPwd.setEnabled(false);
                showContentText("正在获取二维码，请稍候...");
            }

            @Override
            public void onResult(boolean success, Object data) {
                final CKServiceQR serviceQR = (CKServiceQR) data;

                mEditPwd.setEnabled(true);


                // A failed fetch shows only the shutdown message; the listener is not told.
                if (!success) {
                    showRequestShutDownMsg();
                    return;
                }
                // A successful fetch with no QR shows the helper's last error for this certificate
                // plus a toast, and stops.
                if (serviceQR==null) {
                    showErrorMessage(mHelper.getLastError(), cert);
                    Toast.makeText(mActivity, "操作失败", Toast.LENGTH_SHORT).show();
                    return;
                }


                // A null pwd only comes from the cached-password path in onClick.
                if (pwd == null) {
                    mHelper.requestAuthSignature(mSigningCert, mActivity, new ThreadCallback<String>() {
                        @Override
                        public void onFinished() {
                            showContent("正在加载..");
                        }

                        @Override
                        public void onResult(boolean success, String token) {

                            // Without a token the password mask is hidden and the flow ends before
                            // any camera use, so the user can type a password instead.
                            if (token == null) {
                                showPwdMask(false);
                                return;
                            }

                            showContent("开始拍照");
                            // A new capture dialog is made per attempt, so callbacks from an
                            // earlier attempt are not reused.
                            final TakeFacePicDialog takeFacePicDialog = TakeFacePicDialog
                                    .newInstance(mActivity);
                            // The detection callback is attached before requestPermission below,
                            // so a face found right after permission is granted reaches this
                            // handler.
                            takeFacePicDialog.mFaceDetectCallBack = new FaceDetectCallback() {
                                @Override
                                public void onFaceDetected(Bitmap faceImg) {

                                    final WaitDialog waitDialog = WaitDialog
                                            .newInstance(mActivity);

                                    // The token stands in for the password hash used on the other
                                    // path, and the fourth argument is null on both paths.
                                    mHelper.submitBitmapSignature(getPreferredAuthUserID(),
                                            serviceQR.getQrCodeIdentity(), token,
                                            null, faceImg, mActivity,
                                            mSigningCert, new ThreadCallback<Boolean>() {

                                                @Override
                                                public void onFinished() {
                                                    waitDialog.showWaitDialog("提示", "正在进行后台处理...");

                                                }

                                                @Override
                                                public void onResult(boolean success, Boolean result) {
                                                    waitDialog.dismissWaitDialog();
                                                    // An unsuccessful call only closes the wait dialog;
                                                    // nothing is reported or cached.
                                                    if (!success) {
                                                        return;
                                                    }
                                                    // A null result counts as failure like false. When
                                                    // the server code is -3, the password mask is also
                                                    // hidden and a password error shown for the
                                                    // certificate.
                                                    if (result == null || !result) {
                                                        ErrorMessage errorMessage = mHelper.getLastError();
                                                        showErrorMessage(ErrorMessage.getErrorMsg(errorMessage));
                                                        if (errorMessage != null
                                                                && errorMessage.getServerCode() != null
                                                                && errorMessage.getServerCode().intValue() == -3) {
                                                            showPwdMask(false);
                                                            showPwdError(mSigningCert);
                                                        }
                                                        return;
                                                    }

                                                    // 人脸验证成功
                                                    if (mTbsHashB64 != null && mHashAlgo != null) {
                                                        mHelper.signDirectAsync(getPreferredAuthUserID(),mHashAlgo.intValue(), mTbsHashB64,
                                                                mSigningCert, mActivity,
                                                                new ThreadCallback<byte[]>() {
                                                                    @Override
                                                                    public void onFinished() {
                                                                        showContent("请稍候，正在进行后台处理...");

                                                                    }

                                                                    @Override
                                                                    public void onResult(boolean success,
                                                                                         byte[] sigData) {
                                                                        showContent("处理结束");
                                                                        // Reaching onCertReceived needs success; a failed
                                                                        // call shows a termination message instead.
                                                                        if (!success) {
                                                                            showErrorMessage("用户终止操作");
                                                                            return;
                                                                        }
                                                                        // A null signature shows the helper's last error,
                                                                        // and execution continues to the listener below,
                                                                        // which then receives null bytes with a null error.
                                                                        if (sigData == null) {
                                                                            showErrorMessage(mHelper.getLastError(), mSigningCert);
                                                                        }
                                                                        if (mSignCallBack != null) {

                                                                            mSignCallBack.onCertReceived(
                                                                                    sigData, null);
                                                                        }

                                                                    }
                                                                });

                                                    } else {
                                                        // customPWD comes from the base class and is passed
                                                        // on as is.
                                                        if (mSignCallBack != null)
                                                            mSignCallBack.onVerifyDone(true,
                                                                    customPWD, null);
                                                    }

                                                    // Runs right after the signing call or onVerifyDone
                                                    // in the same onResult, so the cache update depends
                                                    // on the face submission succeeding, not on the
                                                    // signing result. Storing needs a non-empty typed
                                                    // password; otherwise any cached entry for the user
                                                    // and certificate is removed.
                                                    if (isNeedStorePwd()) {
                                                        if (!TextUtils.isEmpty(getPwd())) {
                                                            buffPwd(getPreferredAuthUserID(), getPwd(), mSigningCert);
                                                        }
                                                    } else {
                                                        removePwdBuff(getPreferredAuthUserID(), mSigningCert);
                                                    }
                                                }

                                            });
                                }
                            };

                            // Starts the capture only after the callback is in place; results
                            // arrive through onFaceDetected.
                            takeFacePicDialog.requestPermission();
                        }
                    });


                } else {
                    // Typed-password path: it mirrors the token path, except the credential is a
                    // hash of the password and the dialog is opened here directly.
                    final TakeFacePicDialog takeFacePicDialog = TakeFacePicDialog
                            .newInstance(mActivity);
                    // 在使用时申请权限
                    takeFacePicDialog.requestPermission();
                    takeFacePicDialog.mFaceDetectCallBack = new FaceDetectCallback() {
                        @Override
                        public void onFaceDetected(Bitmap faceImg) {
                            try {
                                // Only the hex hash of the password's UTF-8 bytes is sent; for
                                // "abc" the bytes 0x61 0x62 0x63 are hashed, never the text
                                // itself.
                                String pwdHash = DeviceInfoUtil.computeHashHex(pwd.getBytes("utf-8"));
                                final WaitDialog waitDialog = WaitDialog
                                        .newInstance(mActivity);

                                // Same submission as the token path, with pwdHash as the
                                // credential and the QR identity fetched above.
                                mHelper.submitBitmapSignature(getPreferredAuthUserID(),
                                        serviceQR.getQrCodeIdentity(), pwdHash, null, faceImg,
                                        mActivity, mSigningCert, new ThreadCallback<Boolean>() {

                                            @Override
                                            public void onFinished() {
                                                waitDialog.showWaitDialog("提示", "正在进行后台处理...");

                                            }

                                            @Override
                                            public void onResult(boolean success, Boolean result) {
                                                waitDialog.dismissWaitDialog();
                                                // As on the token path, a failed call only closes
                                                // the wait dialog.
                                                if (!success) {
                                                    return;
                                                }
                                                // Null or false is a failure; server code -3
                                                // additionally resets the mask and shows the
                                                // password error.
                                                if (result == null || !result) {
                                                    ErrorMessage errorMessage = mHelper.getLastError();
                                                    showErrorMessage(ErrorMessage.getErrorMsg(errorMessage));
                                                    if (errorMessage != null
                                                            && errorMessage.getServerCode() != null
                                                            && errorMessage.getServerCode().intValue() == -3) {
                                                        showPwdMask(false);
                                                        showPwdError(mSigningCert);
                                                    }
                                                    return;
                                                }

                                                // 人脸验证成功
                                                if (mTbsHashB64 != null && mHashAlgo != null) {
                                                    mHelper.signDirectAsync(getPreferredAuthUserID(), mHashAlgo.intValue(), mTbsHashB64,
                                                            mSigningCert, mActivity,
                                                            new ThreadCallback<byte[]>() {
                                                                @Override
                                                                public void onFinished() {
                                                                    showContent("请稍候，正在进行后台处理...");

                                                                }

                                                                @Override
                                                                public void onResult(boolean success,
                                                                                     byte[] sigData) {

                                                                    showContent("处理结束");
                                                                    // A failed signing call shows a termination message
                                                                    // and skips the listener.
                                                                    if (!success) {
                                                                        showErrorMessage("用户终止操作");
                                                                        return;
                                                                    }
                                                                    // As on the token path, a null signature shows the
                                                                    // error and the listener still receives null bytes
                                                                    // with a null error.
                                                                    if (sigData == null) {
                                                                        showErrorMessage(mHelper.getLastError(), mSigningCert);
                                                                    }
                                                                    if (mSignCallBack != null) {

                                                                        mSignCallBack.onCertReceived(
                                                                                sigData, null);
                                                                    }

                                                                }
                                                            });

                                                } else {
                                                    // Verification-only result with the base class
                                                    // customPWD value.
                                                    if (mSignCallBack != null)
                                                        mSignCallBack.onVerifyDone(true, customPWD,
                                                                null);
                                                }

                                                // Same cache rule as the token path: keep a
                                                // non-empty typed password when storing is wanted,
                                                // otherwise drop the cached entry.
                                                if (isNeedStorePwd()) {
                                                    if (!TextUtils.isEmpty(getPwd())) {
                                                        buffPwd(getPreferredAuthUserID(), getPwd(), mSigningCert);
                                                    }
                                                } else {
                                                    removePwdBuff(getPreferredAuthUserID(), mSigningCert);
                                                }
                                            }

                                        });


                            } catch (UnsupportedEncodingException e) {
                                // Java requires every platform to support UTF-8, so
                                // getBytes("utf-8") does not throw here in practice and this
                                // handler only prints the trace.
                                e.printStackTrace();
                            }
                        }
                    };

                }


            }

        });
    }

}
