/*
 * Runs a PIN-entry screen that either signs a base64 hash with a certificate or checks the user's
 * credential for that certificate. Signing is chosen when both the hash algorithm and the hash
 * have been set through setSignParam; otherwise the OK button runs a check. On OK, isUsePwdCache
 * picks the account-based helper calls that send no typed code, while the other path first passes
 * verifyInput and then sends the typed code. Every outcome, including a back-press cancel, goes to
 * the caller through one CertResultListener: onCertReceived for signing and onVerifyDone for a
 * check.
 */
package net.belrerix.pki.cloudkey.ui.shareddevice;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyCallBack;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyConstant;
import net.belrerix.pki.cloudkey.thread.ThreadCallback;
import net.belrerix.pki.cloudkey.ui.BasePinInputViewHolder;
import net.belrerix.pki.cloudkey.ui.CertResultListener;
import net.belrerix.pki.cloudkey.ui.CloudKeyOperations;
import net.belrerix.pki.cloudkey.utility.ErrorMessage;
import net.belrerix.pki.cloudkey.utility.TypedValueStore;

/**
 * 操作视图 > 签名视图口令视图
 */
public final class CKSignVerifyPinInputViewHolder extends BasePinInputViewHolder implements View.OnClickListener {
    /**
     * One helper instance serves every request, so getLastError() read inside a callback reports
     * the most recent operation, and cancel() in onBackPress acts on it.
     */
    CloudKeyOperations mSignHelper = new CloudKeyOperations();

    /** 签名证书 */
    public Certificate mSigningCert;

    /** 哈希算法 */
    public Integer mHashAlgo;
    /** 原文摘要 */
    public String mTbsHashB64;
    /**
     * Every result path checks this for null first, so without a listener the screen only shows
     * status and drops the results.
     */
    public CertResultListener mSignCallBack;

    /**
     * onClick tells the buttons apart by comparing view identity, so this listener must be set on
     * the buttons the base class exposes.
     */
    public CKSignVerifyPinInputViewHolder(
            @NonNull AppCompatActivity activity, View rootView) throws Exception {
        super(activity, rootView);

        showContentText("\u8bf7\u786e\u8ba4\u767b\u9646\u7528\u6237\uff0c\u5e76\u8f93\u5165\u5bf9\u5e94\u7684\u5bc6\u7801");

        setButtonsOnClickListener(this);
    }

    /**
     * Empty, so calling it after a delivered result has no further effect here.
     */
    @Override
    public void exist() {
    }

    public void setSignCallBack(CertResultListener callBack) {
        this.mSignCallBack = callBack;
    }

    /**
     * Passing null for either argument makes both onClick and onBackPress treat the screen as a
     * credential check instead of signing.
     */
    public void setSignParam(Integer hashAlgo, String tbsHashB64) {
        mHashAlgo = hashAlgo;
        mTbsHashB64 = tbsHashB64;
    }

    public void setSigningCert(Certificate cert) {
        mSigningCert = cert;
    }

    /**
     * Uses the same non-null test as onClick to pick the callback, so the caller hears about the
     * operation it started. For example, an algorithm set with a null hash reports
     * onVerifyDone(false, typed code, user-cancel error).
     */
    @Override
    public void onBackPress() {
        super.onBackPress();

        mSignHelper.cancel();
        ErrorMessage errorMessage = new ErrorMessage();
        errorMessage.setLocalCode(BelrerixCloudKeyConstant.BELRERIX_CLOUD_KEY_USER_CANCEL);

        if (mSignCallBack != null) {
            // 签名
            if (mHashAlgo != null && mTbsHashB64 != null) {
                // Returning here keeps a signing cancel from also reaching onVerifyDone.
                mSignCallBack.onCertReceived(null, errorMessage);
                return;
            }
            // 验证
            mSignCallBack.onVerifyDone(false, this.getPwd(), errorMessage);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the OK and select-user buttons are handled; clicks on any other view are ignored.
        if (v == mBtnOk) {
            // 签名
            if (mHashAlgo != null && mTbsHashB64 != null) {
                // 免口令免PIN码
                if (isUsePwdCache()) {
                    // The fields are copied into locals that the anonymous callback captures, so
                    // an error is shown against the certificate the request was sent with.
                    // Unboxing mHashAlgo is done only after the null test above.
                    Certificate signingCert = mSigningCert;
                    int hashAlgo = this.mHashAlgo;
                    String tbsHashB64 = mTbsHashB64;
                    Handler handler = mHandler;

                    mSignHelper.signWithAccountAsync(
                            getPreferredAuthUserID(), hashAlgo, tbsHashB64, signingCert, mActivity, handler, new ThreadCallback<byte[]>() {
                                @Override
                                public void onResult(boolean isOpSuccess, byte[] signed) {
                                    if (!isOpSuccess) {
                                        showErrorMessage("\u64cd\u4f5c\u88ab\u4e2d\u65ad");
                                        return;
                                    }
                                    // 是否签名成功
                                    if (signed == null) {
                                        Toast.makeText(mActivity, "\u7b7e\u540d\u5931\u8d25", Toast.LENGTH_LONG).show();

                                        // getServerCode() is checked for null before it is
                                        // compared with -3, because comparing a null Integer with
                                        // an int would throw. Only code -3 also calls
                                        // showPwdMask(false); any other code, or a null error,
                                        // leaves the mask as it is.
                                        ErrorMessage errorMessage = mSignHelper.getLastError();
                                        showErrorMessage(errorMessage, signingCert);
                                        // 签名过程失败
                                        if (errorMessage != null && errorMessage.getServerCode() != null
                                                && errorMessage.getServerCode() == -3) {
                                            showPwdMask(false);
                                        }
                                        return;
                                    }
                                    // 签名成功
                                    showContent("\u7b7e\u540d\u6210\u529f");
                                    // The success text is shown whether or not a listener is set;
                                    // exist() runs only after a result has been delivered.
                                    if (mSignCallBack != null) {
                                        mSignCallBack.onCertReceived(signed, null);

                                        CKSignVerifyPinInputViewHolder.this.exist();
                                    }
                                }

                                @Override
                                public void onFinished() {
                                    showContent("\u6b63\u5728\u5904\u7406\uff0c\u8bf7\u7a0d\u5019...");
                                }
                            });
                    // The cached path ends here and never reaches the typed-code check below.
                    return;
                }
                // 未免口令免PIN码
                if (verifyInput()) {
                    // The code is captured now, so the value cached after success is the one that
                    // was sent, not what the field holds when the result arrives.
                    String authCode = this.getPwd();
                    Certificate signingCert = mSigningCert;
                    int hashAlgo = this.mHashAlgo;
                    String tbsHashB64 = mTbsHashB64;
                    Handler handler = mHandler;

                    mSignHelper.signWithCodeAsync(
                            getPreferredAuthUserID(), hashAlgo, authCode, tbsHashB64, signingCert, mActivity, handler, new ThreadCallback<byte[]>() {
                                @Override
                                public void onResult(boolean isOpSuccess, byte[] signed) {
                                    // Runs before any outcome check, so input is re-enabled on
                                    // interruption, failure and success alike, undoing the
                                    // setEnabled(false) in onFinished.
                                    activePwdInput();
                                    if (!isOpSuccess) {
                                        showErrorMessage("\u64cd\u4f5c\u88ab\u4e2d\u65ad");
                                        return;
                                    }
                                    // 是否签名成功
                                    if (signed == null) {
                                        Toast.makeText(mActivity, "\u7b7e\u540d\u5931\u8d25", Toast.LENGTH_LONG).show();
                                        showErrorMessage(mSignHelper.getLastError(), signingCert);
                                        return;
                                    }
                                    // 签名成功
                                    showContent("\u7b7e\u540d\u6210\u529f");
                                    // A successful signature either caches the non-empty code for
                                    // this user and certificate or removes any cached entry. This
                                    // keeps the cache in line with the current choice for the next
                                    // isUsePwdCache decision.
                                    if (isNeedStorePwd()) {
                                        if (!TextUtils.isEmpty(authCode)) {
                                            buffPwd(getPreferredAuthUserID(), authCode, signingCert);
                                        }
                                    } else {
                                        removePwdBuff(getPreferredAuthUserID(), signingCert);
                                    }
                                    if (mSignCallBack != null) {
                                        mSignCallBack.onCertReceived(signed, null);

                                        CKSignVerifyPinInputViewHolder.this.exist();
                                    }
                                }

                                @Override
                                public void onFinished() {
                                    showContent("\u6b63\u5728\u5904\u7406\uff0c\u8bf7\u7a0d\u5019...");
                                    mEditPwd.setEnabled(false);
                                }
                            });
                    return;
                }
            } else {
                // 验证

                Certificate signingCert;
                // 免口令免PIN码
                if (isUsePwdCache()) {
                    signingCert = mSigningCert;

                    mSignHelper.checkAccountAsync(getPreferredAuthUserID(), signingCert, mActivity, mHandler, new ThreadCallback<Boolean>() {

                        @Override
                        public void onFinished() {
                            showContent("\u6b63\u5728\u8bf7\u6c42\uff0c\u8bf7\u7a0d\u5019...");
                        }

                        @Override
                        public void onResult(boolean isOpSuccess, Boolean isOk) {
                            if (!isOpSuccess) {
                                showErrorMessage("\u64cd\u4f5c\u88ab\u4e2d\u65ad");
                                return;
                            }
                            // A null result shows the helper's last error and stops without
                            // calling the listener. A false result shows the error but still
                            // reports onVerifyDone(false, ...) below.
                            if (isOk == null) {
                                showErrorMessage(ErrorMessage.getErrorMsg(mSignHelper.getLastError()));
                                return;
                            }
                            if (!isOk) {
                                // 验证失败
                                showErrorMessage(mSignHelper.getLastError(), signingCert);
                            } else {
                                // 验证成功
                                showContent("\u8eab\u4efd\u9a8c\u8bc1\u6210\u529f");
                            }
                            if (mSignCallBack != null) {
                                // getPwd() is read when the result arrives; on this cached path no
                                // code was typed for the request.
                                mSignCallBack.onVerifyDone(isOk, getPwd(), null);

                                CKSignVerifyPinInputViewHolder.this.exist();
                            }
                        }
                    });
                    return;
                }
                // 未免口令免PIN码
                if (verifyInput()) {
                    String authCode = this.getPwd();
                    signingCert = mSigningCert;

                    mSignHelper.checkBase64Async(
                            getPreferredAuthUserID(), authCode,
                            signingCert, mActivity, mHandler, new ThreadCallback<Boolean>() {

                                @Override
                                public void onFinished() {
                                    showContent("\u6b63\u5728\u8bf7\u6c42\uff0c\u8bf7\u7a0d\u5019...");
                                    // Input is frozen while the request runs and enabled again by
                                    // the first line of onResult.
                                    frozenPwdInput();
                                }

                                @Override
                                public void onResult(boolean isOpSuccess, @NonNull Boolean isOk) {
                                    mEditPwd.setEnabled(true);
                                    if (!isOpSuccess) {
                                        showErrorMessage("\u64cd\u4f5c\u88ab\u4e2d\u65ad");
                                        return;
                                    }
                                    // Despite the @NonNull annotation, null is tested before
                                    // unboxing; null and false both fall through to the failure
                                    // message. Unlike the cached path, a failed check does not
                                    // call the listener.
                                    if (isOk != null && isOk) {
                                        if (isNeedStorePwd()) {
                                            if (!TextUtils.isEmpty(getPwd())) {
                                                buffPwd(getPreferredAuthUserID(), getPwd(), getOperatingCert());
                                            }
                                        } else {
                                            removePwdBuff(getPreferredAuthUserID(), mSigningCert);
                                        }
                                        if (mSignCallBack != null) {
                                            // The listener is told before the success text is
                                            // shown.
                                            mSignCallBack.onVerifyDone(isOk, getPwd(), null);

                                            CKSignVerifyPinInputViewHolder.this.exist();
                                        }
                                        // 验证成功
                                        showContent("\u8eab\u4efd\u9a8c\u8bc1\u6210\u529f");
                                        return;
                                    }
                                    // 验证失败
                                    showErrorMessage(mSignHelper.getLastError(), signingCert);
                                }
                            });
                }
            }
        } else if (v == mTxtBtnSelectUser) {
            showUserSelectDialog(mSigningCert);
        }
    }

    /**
     * Reloads user data for the signing certificate. The completion handler casts params to
     * TypedValueStore, which throws for any other type. Result code 1 shows the exception's
     * message only when an exception is present; every other code shows the message text.
     */
    public void wakeUp() {
        refreshUserDataByCert(mSigningCert, new BelrerixCloudKeyCallBack() {
            @Override
            public void complete(int resultCode, String message, PkiException exception, Object params) {
                super.complete(resultCode, message, exception, (TypedValueStore) params);
                if (resultCode == 1) {
                    if (exception != null) {
                        showErrorMessage(exception.getMessage());
                    }
                } else {
                    showErrorMessage(message);
                }
            }
        });
    }
}
