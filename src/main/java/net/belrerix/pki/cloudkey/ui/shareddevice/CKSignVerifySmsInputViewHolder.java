/*
 * Drives an SMS-code screen that either signs a prepared hash or only checks the user's identity.
 * The mode depends on whether setSignParam supplied both a hash algorithm and a Base64 hash. The
 * send button first requests an SMS, either from the cached account alone or after the password is
 * entered. The OK button then submits the received code through the shared CloudKeyOperations
 * instance. Each result comes back through a ThreadCallback, which updates the widgets, the
 * password cache and the CertResultListener, after which exist frees the certificate.
 */
package net.belrerix.pki.cloudkey.ui.shareddevice;

import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyConstant;
import net.belrerix.pki.cloudkey.thread.ThreadCallback;
import net.belrerix.pki.cloudkey.ui.BaseSmsViewHolder;
import net.belrerix.pki.cloudkey.ui.CertResultListener;
import net.belrerix.pki.cloudkey.ui.CloudKeyOperations;
import net.belrerix.pki.cloudkey.utility.ErrorMessage;

public final class CKSignVerifySmsInputViewHolder extends BaseSmsViewHolder implements View.OnClickListener {

    /**
     * One operations object serves every request, so getLastError after a failed call and cancel
     * on back press act on the same instance.
     */
    CloudKeyOperations signer;

    public CertResultListener mSignCallBack;

    public Certificate mSigningCert;

    public Integer mHashAlgo;

    /**
     * Base64 hash to be signed. Only when both this and mHashAlgo are non-null does OK sign;
     * otherwise OK only checks the code.
     */
    public String mTbsHashB64;

    /**
     * Fields already set by the base constructor are assigned again, and this holder is registered
     * as the click listener for the base class's buttons.
     */
    public CKSignVerifySmsInputViewHolder(AppCompatActivity activity, @NonNull View rootView) throws Exception {
        super(activity, rootView);
        this.mActivity = activity;
        this.rootView = rootView;
        signer = new CloudKeyOperations();
        super.setOnClickListener(this);
    }

    @Override
    public final void exist() {
        // Called after a result or cancel has been reported. It frees the signing certificate if
        // one was set.
        if (mSigningCert != null) {
            mSigningCert.free();
        }
    }

    @Override
    public final void onBackPress() {
        super.onBackPress();
        // Cancels any request still running before reporting the user-cancel code to the callback
        // that matches the current mode.
        signer.cancel();
        ErrorMessage errorMessage = new ErrorMessage();
        errorMessage.setLocalCode(BelrerixCloudKeyConstant.BELRERIX_CLOUD_KEY_USER_CANCEL);

        if (mSignCallBack != null) {
            // Uses the same mode test as onClick: verify mode reports onVerifyDone(false,
            // password, error), and sign mode reports onCertReceived(null, error).
            if (mHashAlgo == null || mTbsHashB64 == null) {
                mSignCallBack.onVerifyDone(false, getPwd(), errorMessage);
            } else {
                mSignCallBack.onCertReceived(null, errorMessage);
            }
        }
        exist();
    }

    @Override
    public final void onClick(View btn) {
        if (btn == mBtnOk) {
            // No request is made when verifySmsInput rejects the code.
            if (!verifySmsInput())
                return;
            String code = getSms();

            if (mHashAlgo != null && mTbsHashB64 != null) {
               // Copied into a final local so the callback works with the certificate that was
               // current when the request started, even if setSigningCert is called meanwhile.
               final Certificate signingCert = mSigningCert;
               signer.signWithCodeAsync(getPreferredAuthUserID(), mHashAlgo, code, mTbsHashB64, signingCert, mActivity, mHandler, new ThreadCallback<byte[]>() {
                   @Override
                   public void onResult(boolean success, byte[] signData) {
                       // Inputs are re-enabled here, while onFinished disables them.
                       mEditSms.setEnabled(true);
                       activePwdInput();
                       mBtnOk.setEnabled(true);

                       if (!success) {
                           showErrorMessage("操作被中断");
                       }
                       // A null signature is the failure signal: the signer's last error is shown
                       // for this certificate, along with a toast.
                       if (signData == null) {
                           showErrorMessage(signer.getLastError(), signingCert);
                           Toast.makeText(mActivity, "签名失败", Toast.LENGTH_LONG).show();
                       } else {
                           // If storing is wanted, a non-empty password is cached under the
                           // preferred user ID and certificate. Otherwise any cached password for
                           // that pair is removed.
                           if (isNeedStorePwd()) {
                               if (!TextUtils.isEmpty(getPwd()))
                                   buffPwd(getPreferredAuthUserID(), getPwd(), signingCert);
                           } else {
                               removePwdBuff(getPreferredAuthUserID(), signingCert);
                           }
                           showContentText("签名成功");

                           // The caller receives the raw signature bytes with a null error. The
                           // certificate is freed only when a callback is set.
                           if (mSignCallBack != null) {
                               mSignCallBack.onCertReceived(signData, null);
                               exist();
                           }
                       }
                   }

                   @Override
                   public void onFinished() {
                       mEditSms.setEnabled(false);
                       mBtnOk.setEnabled(false);
                   }
               });
            } else {
                final Certificate signingCert = mSigningCert;
                signer.checkCodeAsync(getPreferredAuthUserID(), code, signingCert, mActivity, mHandler, new ThreadCallback() {
                    @Override
                    public void onResult(boolean success, @NonNull Object object) {
                        // The result is the Boolean verdict on the SMS code.
                        Boolean validPwd = (Boolean) object;
                        mEditPwd.setEnabled(true);
                        mBtnOk.setEnabled(true);

                        // Unlike the sign path, an interrupted check returns here without reading
                        // the verdict.
                        if (!success) {
                            showErrorMessage("操作被中断");
                            return;
                        }

                        // A rejected code shows the message built from the signer's last error.
                        if (!validPwd) {
                            ErrorMessage errorMsg = signer.getLastError();
                            showErrorMessage(ErrorMessage.getErrorMsg(errorMsg));
                        } else {
                            if (isNeedStorePwd()) {
                                if (!TextUtils.isEmpty(getPwd()))
                                    buffPwd(getPreferredAuthUserID(), getPwd(), signingCert);
                            } else {
                                removePwdBuff(getPreferredAuthUserID(), signingCert);
                            }
                            showContentText("身份验证成功");

                            if (mSignCallBack != null) {
                                // validPwd is true at this point and is passed along with the
                                // current password.
                                mSignCallBack.onVerifyDone(validPwd, getPwd(), null);
                                exist();
                            }
                        }
                    }

                    @Override
                    public void onFinished() {
                        showContentText("正在请求，请稍候...");
                        mBtnOk.setEnabled(false);
                    }
                });

            }
        } else if (btn == mBtnSend) {
            // With a cached password, the SMS is requested using only the account and certificate,
            // and no password is read.
            if (isUsePwdCache()) {
                final Certificate signingCert = mSigningCert;
                signer.submitAccountAsync(getPreferredAuthUserID(), signingCert, mActivity, mHandler, new ThreadCallback() {
                    @Override
                    public void onResult(boolean success, Object result) {
                        // A positive result is the resend timeout. The SMS counts as sent, and the
                        // send button stays disabled for that timeout; null or non-positive falls
                        // through to the error branch.
                        Integer timeOut = (Integer) result;
                        mBtnSend.setEnabled(true);
                        if (!success) {
                            showErrorMessage("操作被中断");
                        }
                        if (timeOut != null && timeOut > 0) {
                            showContentText("短信已发送，请注意查收");
                            disableSendBtnUntilTimeOut(timeOut);
                        } else {
                            ErrorMessage errorMessage = signer.getLastError();
                            showErrorMessage(errorMessage, signingCert);
                            // When the server code is -3, showPwdMask(false) is also called; the
                            // null checks cover a missing error or a missing server code.
                            if (errorMessage != null && errorMessage.getServerCode() != null && errorMessage.getServerCode().intValue() == -3) {
                                showPwdMask(false);
                            }
                        }
                    }

                    @Override
                    public void onFinished() {
                        mBtnSend.setEnabled(false);
                        showContentText("正在请求，请稍候...");
                    }
                });

            } else {
                // Without a cached password, the entered password must pass validation before any
                // request is made.
                if (!verifyPwdInput())
                    return;
                String pwd = getPwd();

               final Certificate signingCert = mSigningCert;
               signer.submitTextAsync(getPreferredAuthUserID(), pwd, signingCert, mActivity, mHandler, new ThreadCallback() {
                    @Override
                    public void onResult(boolean success, Object object) {
                        Integer timeOut = (Integer) object;
                        mBtnSend.setEnabled(true);
                        if (!success) {
                            showErrorMessage("操作被中断");
                        }
                        if (timeOut != null && timeOut > 0) {
                            showContentText("短信已发送，请注意查收");
                            disableSendBtnUntilTimeOut(timeOut);
                        } else {
                            // On failure, the password input frozen by onFinished is made active
                            // again.
                            showErrorMessage(signer.getLastError(), signingCert);
                            activePwdInput();
                        }
                    }

                    @Override
                    public void onFinished() {
                        mBtnSend.setEnabled(false);
                        frozenPwdInput();
                        showContentText("正在请求，请稍候...");
                    }
                });

            }
        } else if (btn == mTxtBtnSelectUser) {
            showUserSelectDialog(mSigningCert);
        }
    }

    public final void setSignCallBack(CertResultListener callback) {
        this.mSignCallBack = callback;
    }

    public final void setSigningCert(Certificate signingCert) {
        this.mSigningCert = signingCert;
    }

    /**
     * Passing two non-null values selects sign mode; a null in either selects verify-only mode.
     */
    public final void setSignParam(Integer hashAlgo, String TbsHashB64) {
        this.mHashAlgo = hashAlgo;
        this.mTbsHashB64 = TbsHashB64;
    }

    /**
     * Reloads the user data shown for the current signing certificate, passing null as the second
     * argument.
     */
    public final void wakeUp() {
        refreshUserDataByCert(mSigningCert, null);
    }
}
