/*
 * Runs the cloud-key certificate flow for the signed-in doctor and swaps a download screen
 * (ApplyCertFragment) and a certificate view (CheckCertFragment) in one container. initCrypto
 * builds the crypto and cloud-key interfaces; without a source extra it shows the download screen,
 * otherwise it scans local signing certificates for one whose account equals the login ID. A match
 * or a finished download stores DER bytes in certData and goes through checkBindStatus, which sets
 * bound and shows the view screen that reads certData back. Blocking PKI calls run in AsyncTasks
 * or a single-thread executor.
 */
package com.syteza.ngaridoctor.recipe.belrerix;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragment;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.CustomDialog.AlertDialogBuilder;
import com.android.sys.component.ToastUtil;
import com.android.sys.prefs.PrefsWriter;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.recipe.R;
import com.syteza.ngaridoctor.recipe.request.RecipeRequestApi;
import com.syteza.ngaridoctor.recipe.response.SignImageDataBan;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyCallBack;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyConfiguration;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyInterface;
import net.belrerix.pki.cloudkey.ui.widget.WaitDialog;
import net.belrerix.pki.crypto.android.interfaces.BelrerixCryptoFactory;
import net.belrerix.pki.crypto.android.interfaces.BelrerixCryptoInterface;

@Route(path = "/recipe/applyBelreRix")
public class BelreRixActivity extends SysFragmentActivity implements View.OnClickListener {
    protected TextView titleView;
    protected FrameLayout fragmentContainer;
    /**
     * Holds the last account looked up by the loop in findBoundCertificate, written from that
     * task's background thread.
     */
    String account;
    private BelrerixCryptoInterface cryptoInterface;
    private BelrerixCloudKeyInterface cloudKeyInterface;
    /**
     * DER bytes of the current certificate, shared by the download path, the local lookup, both
     * bind-status checks and CheckCertFragment; null until a download or a local match succeeds.
     */
    private byte[] certData;
    /**
     * The source intent extra; when empty, initCrypto goes straight to the download screen and
     * showCertError picks its not-yet-approved message instead of the download-failed one.
     */
    private String source;
    /**
     * Starts the activity with no source extra, so source is read as null and initCrypto shows the
     * download screen.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, BelreRixActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.ngr_recipe_activity_belrerix);
        initViews();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_Back) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back key press finishes the activity here, and the event is still passed on to the
        // superclass; other keys only reach the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Fetches the certificate for the login ID off the UI thread behind the loading dialog; the
     * value passed to execute is not read, because doInBackground reads the login ID from
     * AppSession itself.
     */
    public void downloadCert() {
        LoadingDialog.show(this);
        new AsyncTask<String, String, byte[]>() {
            @Override
            protected byte[] doInBackground(String... strings) {
                byte[] ret = null;
                try {
                    ret = cloudKeyInterface.BelrerixCloudKeyGetCert(AppSession.doctor.loginId, null);
                    // refresh runs only when the fetch did not throw; a PkiException skips it and
                    // leaves ret null.
                    cryptoInterface.refresh();
                } catch (PkiException e) {
                    e.printStackTrace();
                }
                return ret;
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(byte[] datas) {
                super.onPostExecute(datas);
                LoadingDialog.dismiss();
                // A null result, whether from an exception or returned by the fetch itself, shows
                // the error dialog instead of moving on.
                if (datas == null) {
                    showCertError();
                } else {
                    certData = datas;
                    // Records, per login ID, that a certificate was fetched, under the CERT
                    // preferences group.
                    PrefsWriter.put("CERT", "HAS_CERT" + AppSession.doctor.loginId, true);
                    // certData has to be set first, because checkBindStatus and the view screen
                    // both read it.
                    checkBindStatus();
                }
            }
        }.execute(AppSession.doctor.loginId);
    }

    /**
     * Works in two steps: the model-auth setup runs in the background, then the auth call with its
     * callback is made from onPostExecute on the UI thread. Error code 1 in the callback leads to
     * loadSeal, which fetches and uploads the seal image; any other code only shows a retry toast.
     */
    public void authenticate() {
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] objects) {
                try {
                    // A PkiException here is only logged; the auth call in onPostExecute still
                    // follows.
                    cloudKeyInterface.BelrerixCloudKeyUseSpecifyModelAuth(BelreRixActivity.this, Config.envCode);
                } catch (PkiException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                try {
                    cloudKeyInterface.BelrerixCloudKeyAuth(BelreRixActivity.this, AppSession.doctor.loginId, new BelrerixCloudKeyCallBack() {
                        @Override
                        public void complete(int errorCode, String error, Object obj) {
                            handleResult(errorCode, error, (Boolean) obj);
                        }

                        public void handleResult(int errorCode, String error, Boolean obj) {
                            if (errorCode == 1) {
                                loadSeal();
                            } else {
                                ToastUtil.show("操作失败，请稍后重试");
                            }
                        }
                    });
                } catch (PkiException e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    private void showCertError() {
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this);
        // With no source the message says the certificate has not yet passed review and
        // prescriptions cannot be signed; otherwise it says the download failed. The single button
        // only closes the dialog.
        if (TextUtils.isEmpty(source)) {
            alertDialogBuilder.setMessage("证书还未审核通过，无法进行处方签名");
        } else {
            alertDialogBuilder.setMessage("证书下载失败，请稍后重试!");
        }
        alertDialogBuilder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    public void checkBindStatus() {
        // environment codes 1 and 2 skip the bind status lookup
        if (Config.envCode == 1 || Config.envCode == 2) {
            // Here bound keeps its current value, false unless something set it earlier, and the
            // view screen appears at once without a lookup.
            showFragment(2);
        } else {
            final WaitDialog waitDialog = WaitDialog.newInstance(this);
            waitDialog.showWaitDialog("提示", "请稍候");
            new AsyncTask<Void, String, Integer>() {

                @Override
                protected Integer doInBackground(Void... voids) {
                    Integer result = null;
                    try {
                        // Parses the stored DER bytes; a PkiException from parsing or from the
                        // status call leaves result null.
                        Certificate cert = new Certificate(certData);
                        result = cloudKeyInterface.BelrerixCloudKeyGetBindStatus(cert);
                    } catch (PkiException e) {
                        e.printStackTrace();
                        publishProgress(e.getLocalizedMessage());
                    }
                    return result;
                }

                @Override
                protected void onProgressUpdate(String... values) {
                    super.onProgressUpdate(values);
                }

                @Override
                protected void onPostExecute(Integer integer) {
                    waitDialog.dismissWaitDialog();
                    super.onPostExecute(integer);
                    // A null status means the lookup failed, so the screen stays as it is and only
                    // a toast appears.
                    if (integer == null) {
                        ToastUtil.show("操作失败，请稍后重试");
                        return;
                    }
                    // Status 1 counts as bound, which hides the bind button in CheckCertFragment;
                    // any other value leaves that button visible.
                    if (integer == 1) {
                        bound = true;
                    } else {
                        bound = false;
                    }
                    showFragment(2);
                }
            }.execute();
        }

    }

    /**
     * Written only by checkBindStatus and passed to CheckCertFragment.newInstance whenever index 2
     * is shown.
     */
    private Boolean bound = false;

    /**
     * Queries the bind status again after the bindDevice callback reports false. Status 1 closes
     * the activity with a success toast; a failed lookup or any other status shows a retry toast.
     */
    public void checkBindResult() {
        new AsyncTask<Void, String, Integer>() {

            @Override
            protected Integer doInBackground(Void... voids) {
                Integer result = null;
                try {
                    Certificate cert = new Certificate(certData);
                    result = cloudKeyInterface.BelrerixCloudKeyGetBindStatus(cert);
                } catch (PkiException e) {
                    e.printStackTrace();
                    publishProgress(e.getLocalizedMessage());
                }
                return result;
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Integer integer) {
                super.onPostExecute(integer);
                if (integer == null) {
                    ToastUtil.show("操作失败，请稍后重试");
                    return;
                }
                if (integer == 1) {
                    finish();
                    ToastUtil.show("绑定成功");
                } else {
                    ToastUtil.show("操作失败，请稍后重试");
                }
            }
        }.execute();
    }

    /**
     * Starts the library's device-bind flow for the login ID. Only the callback's Boolean decides
     * the outcome: true finishes with a success toast, and false falls back to checkBindResult.
     * errorCode and error are not consulted.
     */
    public void bindDevice() {
        try {
            cloudKeyInterface.BelrerixCloudKeyBindThisDevice(this, AppSession.doctor.loginId, new BelrerixCloudKeyCallBack() {

                @Override
                public void complete(int errorCode, String error, Object obj) {
                    handleResult(errorCode, error, (Boolean) obj);
                }

                public void handleResult(int errorCode, String error, Boolean obj) {
                    if (!obj) {
                        checkBindResult();
                    } else {
                        finish();
                        ToastUtil.show("绑定成功");
                    }
                }
            });
        } catch (PkiException e) {
            e.printStackTrace();
        }
    }

    /**
     * Single-thread executor used by initCrypto for the local certificate scan and shut down in
     * onDestroy.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Decodes the Base64 seal without line wrapping and uploads it for the login ID in the
     * background. Success or failure is recorded in the UPLOAD_IMAGE preference that
     * CheckCertFragment checks before calling authenticate.
     */
    private void uploadSeal(final String seal) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] strings) {
                try {
                    cloudKeyInterface.BelrerixCloudKeyUploadSeal(AppSession.doctor.loginId, Base64.decode(seal, Base64.NO_WRAP));
                    PrefsWriter.put("CERT", "UPLOAD_IMAGE" + AppSession.doctor.loginId, true);
                } catch (PkiException e) {
                    e.printStackTrace();
                    PrefsWriter.put("CERT", "UPLOAD_IMAGE" + AppSession.doctor.loginId, false);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
            }
        }.execute();
    }

    private void loadSeal() {
        // Requests the doctor's sign image by doctor ID, composed with bindUntilEvent(DESTROY). A
        // null body or empty sealData stops here, and errors are ignored.
        HttpClient.getInstance()
                .create(RecipeRequestApi.class)
                .getSignImageByDoctorId(AppSession.doctor.doctorId)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<SignImageDataBan>() {
                    @Override
                    public void onNext(SignImageDataBan sealBan) {
                        if (sealBan == null || TextUtils.isEmpty(sealBan.sealData)) {
                            return;
                        }
                        uploadSeal(sealBan.sealData);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }


    /**
     * Opens the library's password-change flow; the callback's Boolean alone picks the success or
     * retry toast.
     */
    public void changePassword() {
        try {
            cloudKeyInterface.BelrerixCloudKeyChangePwd(this, AppSession.doctor.loginId, null, new BelrerixCloudKeyCallBack() {

                @Override
                public void complete(int errorCode, String error, Object obj) {
                    handleResult(errorCode, error, (Boolean) obj);
                }

                public void handleResult(int errorCode, String error, Boolean obj) {
                    if (obj) {
                        ToastUtil.show("密码修改成功！");
                    } else {
                        ToastUtil.show("操作失败，请稍后重试！");
                    }
                }
            });
        } catch (PkiException e) {
            e.printStackTrace();
        }
    }

    /**
     * Read by CheckCertFragment while its views are built; it can still be null.
     */
    public byte[] getCertData() {
        return certData;
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_Title);
        fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);
        ImageView backView = (ImageView) findViewById(R.id.iv_Back);
        backView.setOnClickListener(this);
        // initCrypto runs after titleView is found, because it can reach showFragment, which sets
        // the title text.
        initCrypto();
    }

    @Override
    public void resloveIntent(Intent intent) {
        super.resloveIntent(intent);
        // Reads the extra from getIntent() rather than from the passed intent; initCrypto branches
        // on this value.
        source = getIntent().getStringExtra("source");
    }

    /**
     * Index 1 shows a new ApplyCertFragment and index 2 a CheckCertFragment built with the current
     * bound flag. Any other index commits an empty transaction and leaves the title unchanged.
     * commitAllowingStateLoss lets this run from async callbacks that finish after the state may
     * already be saved.
     */
    private void showFragment(int fragmentIndex) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        SysFragment fragment = null;
        switch (fragmentIndex) {
            case 1:
                titleView.setText("证书下载");
                fragment = new ApplyCertFragment();
                transaction.replace(R.id.fragment_container, fragment);
                break;
            case 2:
                titleView.setText("查看证书");
                transaction.replace(R.id.fragment_container, CheckCertFragment.newInstance(bound));
                break;
            default:
                break;
        }
        transaction.commitAllowingStateLoss();

    }

    private void initCrypto() {
        cryptoInterface = BelrerixCryptoFactory.createBelrerixCrypto(2);
        try {
            cryptoInterface.init(this);
            cloudKeyInterface = (BelrerixCloudKeyInterface) cryptoInterface.getBelrerixCloudKeyInterface();
            // The cloud-key connection is configured from Config only while no host is set, so an
            // existing configuration is kept.
            if (TextUtils.isEmpty(BelrerixCloudKeyConfiguration.getCustomerConfig().getCKHost()))
                cloudKeyInterface.BelrerixCloudKeyInitConfig(
                        this,
                        Config.serverUrl,
                        Config.serverPort);
            // With a source, local signing certificates are refreshed and listed on the executor,
            // and the list is handed back to the UI thread for matching; a PkiException there only
            // shows a toast.
            if (!TextUtils.isEmpty(source)) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            cryptoInterface.refresh();
                            final List<Certificate> certs = cryptoInterface.getCertInterface().getSignCertList();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    findBoundCertificate(certs);
                                }
                            });
                        } catch (PkiException e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.show("操作失败，请稍后重试");
                                }
                            });
                        }
                    }
                });
            } else {
                showFragment(1);
            }

        } catch (PkiException e) {
            // Any PkiException during setup shows a retry toast and closes the activity, so no
            // later flow runs without the interfaces.
            e.printStackTrace();
            ToastUtil.show("操作失败，请稍后重试");
            finish();
        }
    }

    /**
     * Set by findBoundCertificate when a local certificate's account equals the login ID;
     * otherwise it stays null.
     */
    Certificate boundCertificate = null;

    /**
     * A null or empty list goes straight to the download screen. Otherwise each certificate's
     * account is fetched in the background, and empty accounts and PkiExceptions are skipped. The
     * first account equal to loginId sets boundCertificate and certData and stops the loop.
     * Example: with accounts "", "x" and the login ID, the third certificate is chosen.
     */
    private void findBoundCertificate(final List<Certificate> certs) {
        if (certs == null || certs.size() == 0) {
            showFragment(1);
            return;
        }
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                for (Certificate cert : certs) {
                    try {
                        account = cloudKeyInterface.BelrerixCloudKeyGetAccount(cert);
                        if (TextUtils.isEmpty(account))
                            continue;
                        if (account.equals(AppSession.doctor.loginId)) {
                            boundCertificate = cert;
                            certData = cert.derEncode();
                            break;
                        }
                    } catch (PkiException e) {
                        e.printStackTrace();

                    }
                }
                return account;
            }

            @Override
            protected void onPostExecute(String account) {
                super.onPostExecute(account);
                // The choice rests on boundCertificate, not on the account string the background
                // step returns.
                if (boundCertificate == null) {
                    showFragment(1);
                } else {
                    checkBindStatus();
                }
            }
        }.execute();

    }

    @Override
    protected void onDestroy() {
        // The crypto interface is ended only if it was created, and then the executor is shut down
        // so it accepts no further scan tasks.
        if (cryptoInterface != null) {
            try {
                cryptoInterface.end();
            } catch (PkiException e) {
                e.printStackTrace();
            }
        }
        executor.shutdown();
        super.onDestroy();
    }
}
