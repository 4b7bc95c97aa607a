/*
 * Uploads a seal image for the logged-in doctor through a cloud-key crypto library. init must run
 * first, because initCrypto passes the stored context to the crypto object. uploadSeal then keeps
 * the activity and runs initCrypto, which creates the crypto object and sets up the cloud-key host
 * if none is configured. It authenticates only when a stored certificate flag is true. An auth
 * code of 1 leads to uploadImage, which decodes the Base64 string and uploads it on an AsyncTask
 * background thread. The outcome reaches subscribers only as a Boolean posted on the default
 * EventBus.
 */
package com.syteza.ngaridoctor.recipe.moduleservice;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.FrameLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.prefs.PrefsWriter;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.moduleservice.UploadSealService;
import de.greenrobot.event.EventBus;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyCallBack;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyConfiguration;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyInterface;
import net.belrerix.pki.crypto.android.interfaces.BelrerixCryptoFactory;
import net.belrerix.pki.crypto.android.interfaces.BelrerixCryptoInterface;

/**
 * Uploads a Base64 seal image after cloud-key authentication. Every path ends by handing true or
 * false to EventBus.getDefault().d: true only after the upload call returns without PkiException.
 */
@Route(path = "/recipe/uploadseal")
public class UploadSealServiceImpl implements UploadSealService {
    protected FrameLayout mFragmentContainer;
    private Context mContext;
    private Activity mActivity;
    ExecutorService mExe = Executors.newSingleThreadExecutor();
    private BelrerixCryptoInterface mCryptoIntf;
    private BelrerixCloudKeyInterface mCloudKeyInterface;
    private Certificate mCertificate;

    @Override
    public void uploadSeal(Activity activity, String sealImage) {
        // The activity is cast to AppCompatActivity when the library is called, so callers must
        // pass an AppCompatActivity.
        mActivity = activity;
        initCrypto(sealImage);
    }

    @Override
    public void init(Context classContext) {
        mContext = classContext;
    }

    private void initCrypto(final String sealImage) {
        mCryptoIntf = BelrerixCryptoFactory.createBelrerixCrypto(2);
        try {
            mCryptoIntf.init(mContext);
            mCloudKeyInterface = (BelrerixCloudKeyInterface) mCryptoIntf.getBelrerixCloudKeyInterface();
            // The host is configured from Config.serverUrl and Config.serverPort only while the
            // customer config has no host. This avoids repeating setup once a host is set.
            if (TextUtils.isEmpty(BelrerixCloudKeyConfiguration.getCustomerConfig().getCKHost()))
                mCloudKeyInterface.BelrerixCloudKeyInitConfig((AppCompatActivity) mActivity, Config.serverUrl, Config.serverPort);
            // The flag is read from the "CERT" preferences, keyed by "HAS_CERT" plus the login id,
            // defaulting to false. A doctor with no stored flag gets false at once, with no auth
            // attempt.
            boolean hasCert = PrefsWriter.getBoolean("CERT", "HAS_CERT" + AppSession.doctor.loginId, false);
            if (hasCert) {
                try {
                    mCloudKeyInterface.BelrerixCloudKeyAuth((AppCompatActivity) mActivity, AppSession.doctor.loginId, new BelrerixCloudKeyCallBack() {
                        @Override
                        public void complete(int i, String s, Object o) {
                            // The third argument is cast to Boolean, but the decision below uses
                            // only the code.
                            onAuthResult(i, s, (Boolean) o);
                        }

                        public void onAuthResult(int code, String message, Boolean result) {
                            if (code == 1) {
                                //上传签章
                                uploadImage(sealImage);
                            } else {
                                EventBus.getDefault().post(false);
                            }
                        }
                    });
                } catch (PkiException exp) {
                    exp.printStackTrace();
                    EventBus.getDefault().post(false);
                }
            } else {
                EventBus.getDefault().post(false);
            }
        } catch (PkiException e) {
            EventBus.getDefault().post(false);
        }
    }

    private void uploadImage(String sealImage) {
        // The upload runs off the main thread. The EventBus post happens on that background
        // thread, which is where default-mode subscribers receive it.
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... param) {
                String ret = null;
                try {
                    //base64转换为Byte[]
                    mCloudKeyInterface.BelrerixCloudKeyUploadSeal(AppSession.doctor.loginId, Base64.decode(sealImage, Base64.NO_WRAP));
                    EventBus.getDefault().post(true);
                } catch (PkiException exp) {
                    exp.printStackTrace();
                    EventBus.getDefault().post(false);
                }
                // ret stays null, so onPostExecute gets nothing useful; the result travels only
                // through EventBus.
                return ret;
            }

            @Override
            protected void onPostExecute(String result) {
                onUploadFinished(result);
            }

            protected void onUploadFinished(String result) {
                super.onPostExecute(result);
            }

        }.execute();
    }
}
