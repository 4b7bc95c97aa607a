/*
 * Runs QR-based signing or credential checks for a certificate. wakeUp makes sure an operating
 * certificate exists, refreshing user data if there is none, then loadQrCode fetches a service QR
 * from the server. The QR's base64 image is decoded on a background thread into the image view,
 * and its identity is used right away to start either signing or a PIN check; signing is chosen
 * when both the hash algorithm and the hash are set. A failed sign or a false check calls wakeUp
 * again, which fetches a fresh QR. The local-scan button decodes the shown bitmap and passes its
 * content to QrCodeHandler, and cancel reports a user-cancel error through the same listener.
 */
package net.belrerix.pki.cloudkey.ui.shareddevice;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.cloudkey.R;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyCallBack;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyConstant;
import net.belrerix.pki.cloudkey.model.QrCodeHandler;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceQR;
import net.belrerix.pki.cloudkey.thread.BackgroundTask;
import net.belrerix.pki.cloudkey.thread.ContextThreadAgent;
import net.belrerix.pki.cloudkey.thread.ThreadCallback;
import net.belrerix.pki.cloudkey.ui.CertResultListener;
import net.belrerix.pki.cloudkey.ui.CertUserHelper;
import net.belrerix.pki.cloudkey.ui.CloudKeyOperations;
import net.belrerix.pki.cloudkey.utility.ErrorMessage;
import net.belrerix.pki.cloudkey.utility.QrCodeDecoder;
import net.belrerix.pki.cloudkey.utility.TypedValueStore;

/**
 * 验证二维码视图器
 */
public final class CKSignVerifyQrViewHolder extends CertUserHelper {
    Button mBtnScanLocal;
    Button mBtnCancel;
    ImageView mImgQr;
    /**
     * Set only after a background decode succeeds, so the local-scan button does nothing until a
     * QR image has been shown.
     */
    Bitmap mQrBitmap;

    Activity mHostActivity;
    CloudKeyOperations mSignHelper;

    /** 签名证书 */
    public Certificate mSignCert;

    /** 登陆类型码 */
    public Integer mLoginBitVal;
    /** 哈希算法 */
    public Integer mHashAlgo;
    /** 原文摘要 */
    public String mTbsHashB64;

    /** 签名回调 */
    public CertResultListener mSignCallBack;
    /**
     * Given back unchanged as the password argument of every onVerifyDone call; it comes only from
     * setPwd.
     */
    public String mOldPwd;

    /**
     * bindView runs before the view lookups. Both buttons share mClickListener, which tells them
     * apart by view identity.
     */
    public CKSignVerifyQrViewHolder(@NonNull AppCompatActivity activity, @NonNull View rootView) throws Exception {
        super.bindView(rootView, activity);

        mRootView = rootView;
        mHostActivity = activity;
        mBtnScanLocal = (Button) rootView.findViewById(R.id.btn_qr_local_scan);
        mBtnCancel = (Button) rootView.findViewById(R.id.btn_cancel);
        mTxtContent = (TextView) rootView.findViewById(R.id.txt_content);
        mImgQr = (ImageView) rootView.findViewById(R.id.img_qr);

        mBtnScanLocal.setOnClickListener(mClickListener);
        mBtnCancel.setOnClickListener(mClickListener);

        mSignHelper = new CloudKeyOperations();

        showContent("\u8bf7\u786e\u8ba4\u767b\u9646\u7528\u6237\uff0c\u5e76\u8f93\u5165\u5bf9\u5e94\u7684\u5bc6\u7801");
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == mBtnScanLocal) {
                String qrCodeContent = null;
                if (mQrBitmap != null) {
                    QrCodeHandler handler = new QrCodeHandler();
                    // The decoded text goes to a new QrCodeHandler with a null third argument.
                    // Only PkiException is caught, and its message is shown on this screen.
                    qrCodeContent = QrCodeDecoder.decode(mQrBitmap);
                    try {
                        handler.handleQrCode(qrCodeContent, (AppCompatActivity) mHostActivity, null);
                    } catch (PkiException e) {
                        e.printStackTrace();
                        showErrorMessage(e.getMessage());
                    }
                }
            } else if (v == mBtnCancel) {
                onBackPress();
            }
        }
    };


    @Override
    public void exist() {
    }

    /**
     * Uses the same non-null test on algorithm and hash as loadQrCode, so the cancel reaches the
     * callback that matches the running operation. The helper is cancelled after the listener has
     * been told.
     */
    public void onBackPress() {
        ErrorMessage errorMessage = new ErrorMessage();
        errorMessage.setLocalCode(BelrerixCloudKeyConstant.BELRERIX_CLOUD_KEY_USER_CANCEL);
        if (mSignCallBack != null) {
            // 签名
            if (mHashAlgo != null && mTbsHashB64 != null) {
                mSignCallBack.onCertReceived(null, errorMessage);
            } else {
                // 验证
                mSignCallBack.onVerifyDone(false, mOldPwd, errorMessage);
            }
        }
        mSignHelper.cancel();
    }

    /**
     * 设置登陆标志
     */
    public void setLoginBitVal(Integer loginValue) {
        mLoginBitVal = loginValue;
    }

    public static void setHeaderView() {
    }

    /**
     * 设置签名回调
     */
    public void setSignCallBack(CertResultListener callBack) {
        mSignCallBack = callBack;
    }

    /**
     * 设置签名参数
     */
    public void setSignParam(Integer hashAlgo, String tbsHashB64) {
        mHashAlgo = hashAlgo;
        mTbsHashB64 = tbsHashB64;
    }

    public void setPwd(String pwd) {
        mOldPwd = pwd;
    }

    /**
     * 设置操作的证书
     */
    public void setSigningCert(Certificate cert) {
        mSignCert = cert;
    }

    /**
     * mLoginBitVal is unboxed to the int parameter of loadQrCode, so setLoginBitVal must have been
     * given a non-null value. After a refresh, the QR is loaded whatever result code the refresh
     * returned.
     */
    public void wakeUp() {
        if (getOperatingCert() == null) {
            refreshUserDataByCert(mSignCert, new BelrerixCloudKeyCallBack() {
                @Override
                public void complete(int resultCode, String message, Object params) {
                    super.complete(resultCode, message, (TypedValueStore) params);
                    loadQrCode(getOperatingCert(), mHashAlgo, mTbsHashB64, mLoginBitVal);
                }
            });
            return;
        }
        loadQrCode(getOperatingCert(), mHashAlgo, mTbsHashB64, mLoginBitVal);
    }

    /**
     * The mode comes from the arguments, not the fields: a non-null hashAlgo and tbsHashB64 means
     * signing, anything else means a check.
     */
    final void loadQrCode(final Certificate cert, final Integer hashAlgo,
                          final String tbsHashB64, int loginVal) {

        mSignHelper.fetchServiceQrAsync(mHostActivity, cert, null, loginVal, new ThreadCallback<CKServiceQR>() {

            @Override
            public void onFinished() {
                showContent("\u6b63\u5728\u540e\u53f0\u5904\u7406\uff0c\u8bf7\u7a0d\u5019...");
            }

            @Override
            public void onResult(boolean isOpSuccess, CKServiceQR ckServiceQR) {

                // 是否成功获取二维码
                if (isOpSuccess) {
                    // A fetch that succeeds but returns no QR shows the last error and then tells
                    // the listener through reportQrFailure.
                    if (ckServiceQR == null) {
                        Toast.makeText(mHostActivity, "\u83b7\u53d6\u4e8c\u7ef4\u7801\u5931\u8d25", Toast.LENGTH_LONG).show();
                        showErrorMessage(ErrorMessage.getErrorMsg(mSignHelper.getLastError()));
                        reportQrFailure(hashAlgo, tbsHashB64);
                        return;
                    }
                    showContent("\u83b7\u53d6\u4e8c\u7ef4\u7801\u6210\u529f");

                    // base64表示的二维码图片
                    String qrCodeBase64 = ckServiceQR.getQrCodeBase64();
                    // 二维码的有效时间
                    ckServiceQR.getQrCodeExpireDate();

                    // The base64 image is decoded off the calling thread. The bitmap is applied in
                    // onResult, and a null bitmap only logs, leaving the view and mQrBitmap
                    // unchanged.
                    ContextThreadAgent agent = new ContextThreadAgent(mHostActivity);
                    agent.setListener(new ThreadCallback<Bitmap>() {
                        @Override
                        public void onFinished() {
                        }

                        @Override
                        public void onResult(boolean isOpSuccess, Bitmap bitmap) {
                            if (bitmap == null) {
                                Log.e("belrerix_debug", "Decode Bitmap fail");
                                return;
                            }
                            mImgQr.setImageBitmap(bitmap);
                            mImgQr.setAdjustViewBounds(true);
                            mImgQr.setScaleType(ImageView.ScaleType.CENTER_CROP);

                            mQrBitmap = bitmap;
                        }
                    });
                    agent.execute(new BackgroundTask() {

                        @Override
                        public Object doInBackground() {
                            // 根据Base64编码的Bitmap生成Bitmap对象
                            byte[] decode = Base64.decode(qrCodeBase64, Base64.NO_WRAP);
                            return BitmapFactory.decodeByteArray(decode, 0, decode.length);
                        }
                    });

                    // 签名
                    if (hashAlgo != null && tbsHashB64 != null) {
                        mSignHelper.signAsync(
                                getPreferredAuthUserID(), hashAlgo, ckServiceQR.getQrCodeIdentity(),
                                tbsHashB64, cert, mHostActivity, null, new ThreadCallback<byte[]>() {

                                    @Override
                                    public void onFinished() {
                                        // 请求扫二维码
                                        showContent("\u8bf7\u626b\u4e8c\u7ef4\u7801");
                                    }

                                    @Override
                                    public void onResult(boolean isOpSuccess, byte[] signed) {
                                        if (!isOpSuccess) {
                                            showErrorMessage("\u64cd\u4f5c\u88ab\u4e2d\u65ad");
                                            return;
                                        }
                                        // A null signature starts the cycle again through wakeUp,
                                        // so a fresh QR is fetched. This repeats until a signature
                                        // arrives, the operation is interrupted, or the user
                                        // cancels.
                                        if (signed == null) {
                                            wakeUp();
                                            return;
                                        }
                                        // 签名成功
                                        showContent("\u7b7e\u540d\u6210\u529f");
                                        if (mSignCallBack != null) {
                                            mSignCallBack.onCertReceived(signed, null);
                                        }
                                    }
                                });
                        return;
                    }
                    // 验证

                    mSignHelper.checkPinAsync(getPreferredAuthUserID(), ckServiceQR.getQrCodeIdentity(), getOperatingCert(), mHostActivity, null, new ThreadCallback<Boolean>() {


                        @Override
                        public void onResult(boolean isOpSuccess, Boolean isOk) {
                            if (!isOpSuccess) {
                                showErrorMessage("\u64cd\u4f5c\u88ab\u4e2d\u65ad");
                                return;
                            }
                            // A false result restarts through wakeUp in the same way as a failed
                            // signature.
                            if (!isOk) {
                                wakeUp();
                                return;
                            }
                            // 验证成功
                            showContent("\u8eab\u4efd\u9a8c\u8bc1\u6210\u529f");
                            if (mSignCallBack != null) {
                                mSignCallBack.onVerifyDone(isOk, mOldPwd, null);
                            }
                        }

                        @Override
                        public void onFinished() {
                            // 请求扫二维码
                            showContent("\u8bf7\u626b\u4e8c\u7ef4\u7801");
                        }
                    });
                } else {
                    // A failed fetch shows the error but does not call the listener.
                    showErrorMessage("\u64cd\u4f5c\u88ab\u4e2d\u65ad");
                }
            }
        });
    }

    /**
     * Reports a failed QR fetch with a null error object, unlike onBackPress, which sends a
     * user-cancel code; the mode is picked by the same non-null test.
     */
    private void reportQrFailure(Integer hashAlgo, String tbsHashB64) {
        if (mSignCallBack == null) {
            return;
        }
        if (hashAlgo != null && tbsHashB64 != null) {
            mSignCallBack.onCertReceived(null, null);
        } else {
            mSignCallBack.onVerifyDone(false, mOldPwd, null);
        }
    }
}
