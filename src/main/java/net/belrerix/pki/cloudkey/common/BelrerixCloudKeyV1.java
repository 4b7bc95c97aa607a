/*
 * Acts as a facade for the cloud key interface, forwarding each call either to the singleton
 * DeviceCloudKeyService2 or to a UI object built by CloudKeyUiFactory. Calls that block on the
 * service throw a PkiException when run on the main thread, and calls that open screens throw
 * unless run on it; a few preference, theme and configuration calls check neither. UI flows report
 * later through a BelrerixCloudKeyCallBack: success completes with code 1, and failure with the
 * ErrorMessage localCode, or 0 when there is none. Certificate objects created inside a method are
 * freed in finally blocks. BelrerixCloudKeyInitConfig stores the activity, host and port in the
 * customer configuration object.
 */
package net.belrerix.pki.cloudkey.common;

import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.Hash;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.cloudkey.R;
import net.belrerix.pki.cloudkey.device.CloudKeyService;
import net.belrerix.pki.cloudkey.device.DeviceCloudKeyService2;
import net.belrerix.pki.cloudkey.model.QrCodeHandler;
import net.belrerix.pki.cloudkey.model.mgr.ModelManager;
import net.belrerix.pki.cloudkey.ui.CloudKeyUiFactory;
import net.belrerix.pki.cloudkey.ui.CloudKeyUiObserver;
import net.belrerix.pki.cloudkey.utility.AppPrefs;
import net.belrerix.pki.cloudkey.utility.BitFlags;
import net.belrerix.pki.cloudkey.utility.ErrorMessage;
import net.belrerix.pki.encoding.Hex;

/**
 * Declares no fields; the state it reads and writes sits in BelrerixCloudKeyConfiguration,
 * DeviceCloudKeyService2 and AppPrefs, so one instance behaves like any other.
 */
public final class BelrerixCloudKeyV1 implements BelrerixCloudKeyInterface{
    @Override
    public int BelrerixCloudKeyInitConfig(@NonNull AppCompatActivity activity, @NonNull String host, @NonNull Integer port) {
        // Sets the activity, host and port on the object returned by getCustomerConfig and returns
        // 1 whatever values are passed.
        BelrerixCloudKeyConfiguration configuration = BelrerixCloudKeyConfiguration.getCustomerConfig();
        configuration.setActivity(activity);
        configuration.setCKHost(host);
        configuration.setCKPort(port);
        return 1;
    }

    @Override
    public byte[] BelrerixCloudKeyGetCert(@NonNull String account, @NonNull String uniqueID) throws PkiException {
        // A blocking call, so it refuses the main thread; the seal methods below call it from
        // their own worker-thread context.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new PkiException("Cannot executed in mainThread");
        }
        byte[] der = DeviceCloudKeyService2.getInstance().readFile(account);
        if (der != null) {
            return der;
        }

        // uniqueID may be null, because BelrerixCloudKeyUploadSeal and BelrerixCloudKeyGetSeal
        // pass null here.
        Certificate cert = DeviceCloudKeyService2.getInstance().importCertificate(account, uniqueID, null);
        if (cert == null) {
            throw new PkiException("未能找到对应的证书");
        }
        byte[] certBytes;
        try {
            // queryAccount runs before derEncode, and the finally block frees the native
            // certificate even when either call throws.
            DeviceCloudKeyService2.getInstance().queryAccount(account, cert, null);

            certBytes = cert.derEncode();
        } finally {
            cert.free();
        }
        return certBytes;
    }

    @Override
    public void BelrerixCloudKeyAuth(@NonNull AppCompatActivity activity, @NonNull String account, final BelrerixCloudKeyCallBack<Boolean> callBack) throws PkiException {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new PkiException("Must executed in mainThread");
        }
        final IBelrerixCloudKeyUI ui = CloudKeyUiFactory.createCloudKeyUi(activity);
        ui.setCloudKeyUIObserver(new CloudKeyUiObserver() {
            @Override
            public void verifyDone(boolean success, String methodSign, ErrorMessage error) {
                super.verifyDone(success, methodSign, error);
                String errMsg = null;
                // errCode stays 0 when there is no error or no localCode, so a failure without
                // details completes with code 0 and a null message.
                int errCode = 0;
                if (error != null) {
                    errMsg = ErrorMessage.getErrorMsg(error);
                    if (error.localCode != null) {
                        errCode = error.localCode;
                    }
                }
                if (success) {
                    callBack.complete(1, null, true);
                } else {
                    callBack.complete(errCode, errMsg, false);
                }
            }
        });
        ui.startAuth(0, account, null);
    }

    @Override
    public void BelrerixCloudKeyBindDevice(@NonNull AppCompatActivity activity, @NonNull Certificate cert, final BelrerixCloudKeyCallBack<Boolean> callBack) throws PkiException {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new PkiException("Must executed in mainThread");
        }
        final IBelrerixCloudKeyUI ui = CloudKeyUiFactory.createCloudKeyUi(activity);
        ui.setCloudKeyUIObserver(new CloudKeyUiObserver() {
            @Override
            public void fingerprintBindingDone(boolean success, ErrorMessage error) {
                // errMsg starts as an empty string, not null, and on success it is still passed to
                // the callback, so a success that carries an error object reports that error's
                // text with code 1.
                String errMsg = "";
                int errCode = 0;
                if (error != null) {
                    errMsg = ErrorMessage.getErrorMsg(error);
                    if (error.localCode != null) {
                        errCode = error.localCode;
                    }
                }
                if (success) {
                    callBack.complete(1, errMsg, true);
                } else {
                    callBack.complete(errCode, errMsg, false);
                }
            }
        });
        ui.shareDeviceDoBind(cert);
    }

    @Override
    public void BelrerixCloudKeyUploadSeal(@NonNull String account, byte[] seal) throws PkiException {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new PkiException("Cannot executed in mainThread");
        }
        byte[] certBytes = BelrerixCloudKeyGetCert(account, null);
        CloudKeyService service = DeviceCloudKeyService2.getInstance();
        // BelrerixCloudKeyGetCert already throws when no certificate can be imported, so this
        // check only covers a null coming from readFile's fallback path or from derEncode.
        if (certBytes == null) {
            throw new PkiException("证书未找到");
        }
        String sealHash = Hex.encode(false, Hash.computeHash(8192, seal));
        String sealB64 = Base64.encodeToString(seal, Base64.NO_WRAP);
        Certificate cert = null;
        try {
            // A new Certificate is rebuilt from the DER bytes because BelrerixCloudKeyGetCert
            // frees its own instance. getRemainingCount is evaluated on it before decryptData
            // receives its result.
            cert = new Certificate(certBytes);
            service.decryptData(8192, service.getRemainingCount(cert), sealB64, sealHash, cert, null);
        } finally {
            if (cert != null) {
                cert.free();
            }
        }
    }

    @Override
    public byte[] BelrerixCloudKeyGetSeal(@NonNull String account) throws PkiException {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new PkiException("Cannot executed in mainThread");
        }
        byte[] certBytes = BelrerixCloudKeyGetCert(account, null);
        CloudKeyService service = DeviceCloudKeyService2.getInstance();
        byte[] signImage = null;
        Certificate cert = null;
        if (certBytes == null) {
            return null;
        }
        try {
            // The certificate exists only for this call and is freed in the finally block, whether
            // or not exportCertificate throws.
            cert = new Certificate(certBytes);
            signImage = service.exportCertificate(service.getRemainingCount(cert), cert);
        } finally {
            if (cert != null) {
                cert.free();
            }
        }
        return signImage;
    }

    @Override
    public int BelrerixCloudKeyRemoveAccount(@NonNull String account) throws PkiException {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new PkiException("Cannot executed in mainThread");
        }
        DeviceCloudKeyService2.getInstance().removeAccount(account);
        return 1;
    }

    @Override
    public String BelrerixCloudKeyGetVersion() {
        return "1.9.0.4_Beta";
    }

    @Override
    public void BelrerixCloudKeyChangePwd(@NonNull AppCompatActivity activity, @NonNull final String account, final String certUniqueID, final BelrerixCloudKeyCallBack<Boolean> callBack) throws PkiException {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new PkiException("Must executed in mainThread");
        }
        final IBelrerixCloudKeyUI ui = CloudKeyUiFactory.createCloudKeyUi(activity);
        ui.setCloudKeyUIObserver(new CloudKeyUiObserver() {
            @Override
            public void verifyDone(boolean success, String methodSign, ErrorMessage error) {
                // Restores user selection first, on both success and failure, so a failed
                // verification does not leave it disabled.
                BelrerixCloudKeyConfiguration.getCustomerConfig().setSelectUserAllow(true);
                super.verifyDone(success, methodSign, error);
                String errMsg = null;
                int errCode = 0;
                if (error != null) {
                    errMsg = ErrorMessage.getErrorMsg(error);
                    if (error.localCode != null) {
                        errCode = error.localCode;
                    }
                }
                if (success) {
                    // On success the callback is not completed here; it is completed only when the
                    // same observer receives changePwdDone.
                    ui.changePwd(account, null);
                } else {
                    callBack.complete(errCode, errMsg, false);
                }
            }

            @Override
            public void changePwdDone(boolean isSuccess, ErrorMessage error) {
                super.changePwdDone(isSuccess, error);
                String errMsg = null;
                int errCode = 0;
                if (error != null) {
                    errMsg = ErrorMessage.getErrorMsg(error);
                    if (error.localCode != null) {
                        errCode = error.localCode;
                    }
                }
                if (isSuccess) {
                    callBack.complete(1, null, true);
                } else {
                    callBack.complete(errCode, errMsg, false);
                }
            }
        });
        // user selection is re-enabled once verification is done
        BelrerixCloudKeyConfiguration.getCustomerConfig().setSelectUserAllow(false);
        // The observer is registered and selection disabled before startAuth, so verifyDone can
        // re-enable it. The certUniqueID is passed here, whereas BelrerixCloudKeyAuth passes null.
        ui.startAuth(0, account, certUniqueID);
    }

    @Override
    public void BelrerixCloudKeyChangeTheme(@NonNull Context context, int theme) {
        // ModelManager.reset runs before the preference is written. Only theme 1 selects Jujube;
        // any other value, such as 0 or 2, selects LightBlue.
        ModelManager.reset();
        AppPrefs.setThemeId(theme == 1 ? R.style.CKTheme_Jujube : R.style.CKTheme_LightBlue, context);
    }

    @Override
    public boolean BelrerixCloudKeyIsAuthUserSelected(Integer MyAuthModel, @NonNull Certificate cert) throws PkiException {
        int status = DeviceCloudKeyService2.getInstance().getRemainingCount(cert);
        int defAuthModel = (MyAuthModel == null) ? 0 : MyAuthModel;
        return status == defAuthModel;
    }

    @Override
    public void BelrerixCloudKeyClearCurrentPwdBuffer(@NonNull byte[] certBase64String) throws PkiException {
        Certificate cert = null;
        try {
            cert = new Certificate(certBase64String);
            DeviceCloudKeyService2.getInstance().logout(cert);
        } finally {
            if (null != cert) {
                cert.free();
            }
        }
    }

    @Override
    public void BelrerixCloudKeySetPwdBuffAccess(@NonNull Context context, boolean isOpen) {
        AppPrefs.setPwdCacheAccess(context, isOpen);
    }

    @Override
    public int BelrerixCloudKeyFree(@NonNull String v2CertUniqueID) throws PkiException {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new PkiException("Cannot executed in mainThread");
        }
        CloudKeyService service = DeviceCloudKeyService2.getInstance();
        List<Certificate> certList = service.listCertificates(v2CertUniqueID);
        try {
            for (Certificate cert : certList) {
                int remainCount = service.getRemainingCount(cert);
                DeviceCloudKeyService2.getInstance().resetState(remainCount, cert);
            }
        } finally {
            for (Certificate cert : certList) {
                cert.free();
            }
        }
        return 1;
    }

    @Override
    public int BelrerixCloudKeyEnd() throws PkiException {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new PkiException("Cannot executed in mainThread");
        }
        DeviceCloudKeyService2.getInstance().disconnect();
        return 1;
    }

    @Override
    public void BelrerixCloudKeyUseSpecifyModelAuth(@NonNull AppCompatActivity activity, int AuthModel) throws PkiException {
        AppPrefs.setSuitableLoginType(activity, AuthModel);
    }

    @Override
    public void BelrerixCloudKeyShowCtrlPanel(@NonNull final AppCompatActivity activity, @NonNull String v3CertUniqueID, BelrerixCloudKeyCallBack<Void> callBack) throws PkiException {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new PkiException("Must executed in mainThread");
        }
        CloudKeyUiFactory.createCloudKeyV3Ui(activity).showCloudKeyControlPanel(v3CertUniqueID, callBack);
    }

    @Override
    public void BelrerixCloudKeyLogoutManage(AppCompatActivity activity, String v3CertUniqueID, BelrerixCloudKeyCallBack<Void> callBack) throws PkiException {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new PkiException("Must executed in mainThread");
        }
        CloudKeyUiFactory.createCloudKeyV3Ui(activity).startLogoutManage(v3CertUniqueID, callBack);
    }

    @Override
    public void BelrerixCloudKeyBindThisDevice(@NonNull AppCompatActivity activity, @NonNull String v3CertUniqueID, BelrerixCloudKeyCallBack<Boolean> callBack) throws PkiException {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new PkiException("Must executed in mainThread");
        }

        CloudKeyUiFactory.createCloudKeyV3Ui(activity).startDeviceBind(v3CertUniqueID, callBack);
    }

    @Override
    public void BelrerixCloudKeyAuthorizationManage(@NonNull AppCompatActivity activity, @NonNull String v3CertUniqueID, BelrerixCloudKeyCallBack<Void> callBack) throws PkiException {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new PkiException("Must executed in mainThread");
        }

        CloudKeyUiFactory.createCloudKeyV3Ui(activity).startAuthorizationManage(v3CertUniqueID, callBack);
    }

    @Override
    public void BelrerixCloudKeySealManage(AppCompatActivity activity, String v3CertUniqueID, BelrerixCloudKeyCallBack<Void> callBack) throws PkiException {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new PkiException("Must executed in mainThread");
        }

        CloudKeyUiFactory.createCloudKeyV3Ui(activity).startSealManage(v3CertUniqueID, callBack);
    }

    @Override
    public void BelrerixCloudKeyEleSignSys(AppCompatActivity activity, String v3CertUniqueID, BelrerixCloudKeyCallBack<Void> callBack) throws PkiException {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new PkiException("Must executed in mainThread");
        }

        CloudKeyUiFactory.createCloudKeyV3Ui(activity).startEleSignSys(v3CertUniqueID, callBack);
    }

    @Override
    public void
    BelrerixCloudKeyAuthorizationApply(
            @NonNull
            AppCompatActivity activity,
            @NonNull
            String v3CertUniqueID,
            final
            BelrerixCloudKeyCallBack<Void> callBack)
            throws PkiException {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new PkiException("Must executed in mainThread");
        }
        CloudKeyUiFactory.createCloudKeyV3Ui(activity).startAuthorizationApply(v3CertUniqueID, callBack);
    }

    @Override
    public boolean BelrerixCloudKeyParseQRData(
            @NonNull
            String jsonStr,
            @NonNull
            AppCompatActivity activity,
            final
            BelrerixCloudKeyCallBack<Boolean> callBack) {
        QrCodeHandler handler = new QrCodeHandler();
        try {
            handler.handleQrCode(jsonStr, activity, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Unlike BelrerixCloudKeyParseQRData, this requires the main thread and lets handler exceptions
     * reach the caller.
     */
    public void BelrerixCloudKeyDoQRScan(@NonNull AppCompatActivity activity, @NonNull String jsonStr, BelrerixCloudKeyCallBack<Boolean> callBack) throws PkiException {
        // The main-thread check is the only thing done before a new QrCodeHandler processes the
        // data.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new PkiException("Must executed in mainThread");
        }
        new QrCodeHandler().handleQrCode(jsonStr, activity, callBack);
    }

    /**
     * Unlike BelrerixCloudKeyFree, which frees each certificate it lists, this returns the list
     * without freeing its entries, so releasing them falls to the caller.
     */
    public List<Certificate> BelrerixCloudKeyListCertByAccount(@NonNull String account) throws PkiException {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new PkiException("Cannot executed in mainThread");
        }
        return DeviceCloudKeyService2.getInstance().listCertificates(account);
    }

    @Override
    public void BelrerixCloudKeyPushMsgRecvConfirm(Integer pushCode, Certificate cert) throws PkiException {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new PkiException("Cannot executed in mainThread");
        }
        DeviceCloudKeyService2.getInstance().setCertState(pushCode, cert);
    }

    @Override
    public String BelrerixCloudKeyPushMsgRegister(Certificate cert) throws PkiException {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new PkiException("Cannot executed in mainThread");
        }
        return DeviceCloudKeyService2.getInstance().getSerialNumber(cert);
    }

    @Override
    public void BelrerixCloudKeyPushMsgUnregister(@NonNull Certificate cert) throws PkiException {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new PkiException("Cannot executed in mainThread");
        }
        DeviceCloudKeyService2.getInstance().releaseCertificate(cert);
    }

    @Override
    public void BelrerixCloudKeyRegisterFace(
            @NonNull AppCompatActivity activity,
            @NonNull Certificate cert,
            final
            BelrerixCloudKeyCallBack<Boolean> callBack)
            throws PkiException {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new PkiException("Must executed in mainThread");
        }
        final IBelrerixCloudKeyUI ui = CloudKeyUiFactory.createCloudKeyUi(activity);
        ui.setCloudKeyUIObserver(new CloudKeyUiObserver() {
            @Override
            public void fingerprintBindingDone(boolean success, ErrorMessage error) {
                String errMsg = "";
                int errCode = 0;
                if (error != null) {
                    errMsg = ErrorMessage.getErrorMsg(error);
                    if (error.localCode != null) {
                        errCode = error.localCode;
                    }
                }
                if (success) {
                    callBack.complete(1, errMsg, true);
                } else {
                    callBack.complete(errCode, errMsg, false);
                }
            }
        });
        ui.registerFace(cert);
    }

    @Override
    public void BelrerixCloudKeyRemotePDFSign(
            @NonNull Certificate cert,
            @NonNull InputStream pdfIn,
            @NonNull OutputStream pdfOut,
            int x, int y, int w, int h,
            int sealPosType,
            String sealPwd,
            String sealID)
            throws PkiException, IOException {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new PkiException("Cannot executed in mainThread");
        }
        Rect rect = new Rect(x, y, w, h);
        // getRemainingCount is evaluated for the certificate immediately before the signing call
        // and passed as its first argument.
        CloudKeyService service = DeviceCloudKeyService2.getInstance();

        service.processImageStream(service.getRemainingCount(cert),
                sealPosType, !TextUtils.isEmpty(sealID), sealPwd, sealID, pdfIn, pdfOut, rect, cert);
    }

    @Override
    public void BelrerixCloudKeyPluginCert(@NonNull AppCompatActivity activity, BelrerixCloudKeyCallBack<String> callBack) throws PkiException {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new PkiException("Must executed in mainThread");
        }
        IBelrerixCloudKeyUI ui = CloudKeyUiFactory.createCloudKeyUi(activity);
        ui.doPlugInCert();
        ui.setCloudKeyUIObserver(new CloudKeyUiObserver() {
            @Override
            public void pluginCertDone(String userCertBase64String, String authCode, ErrorMessage error) {
                super.pluginCertDone(userCertBase64String, authCode, error);
                int errCode = 0;
                // Any non-null authCode yields code 1, even when an error is also present.
                // Otherwise the error's localCode is used, or 0 when there is none. The message is
                // always null, and userCertBase64String is passed through in every case.
                if (authCode != null) {
                    errCode = 1;
                } else if (error != null && error.localCode != null) {
                    errCode = error.localCode;
                }
                callBack.complete(errCode, null, userCertBase64String);
            }
        });
    }

    @Override
    public Integer[] BelrerixCloudKeyGetSupportBindingMode(@NonNull Certificate cert) throws PkiException {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new PkiException("Cannot executed in mainThread");
        }
        Integer supportFlags = DeviceCloudKeyService2.getInstance().queryVersion(cert, null);
        if (supportFlags == null || supportFlags == 0) {
            return null;
        }
        return BitFlags.splitFlags(supportFlags);
    }

    @Override
    public Integer[] BelrerixCloudKeyGetSupportSignVerifyMode(@NonNull Certificate cert) throws PkiException {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new PkiException("Cannot executed in mainThread");
        }
        return DeviceCloudKeyService2.getInstance().listLoginTypes(cert, null);
    }

    @Override
    public String BelrerixCloudKeyGetAccount(@NonNull Certificate cert) throws PkiException {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new PkiException("Cannot executed in mainThread");
        }
        return DeviceCloudKeyService2.getInstance().getCloudKeyAccount(cert).getCloudKeyUID();
    }

    @Override
    public int BelrerixCloudKeyGetBindStatus(@NonNull Certificate cert) throws PkiException {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new PkiException("Cannot executed in mainThread");
        }
        final int certState = DeviceCloudKeyService2.getInstance().getRemainingCount(cert);
        return DeviceCloudKeyService2.getInstance().getStatusCode(certState, cert);
    }

    @Override
    public void BelrerixCloudKeyPushMsgLoginConfirm(String pushCode, Certificate cert, int action, String signResult) throws PkiException {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new PkiException("Cannot executed in mainThread");
        }
        DeviceCloudKeyService2.getInstance().updateCertStatus(pushCode, cert, action, signResult);
    }

    @Override
    public void BelrerixCloudKeyServiceVersionCheck() throws PkiException {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new PkiException("Cannot executed in mainThread");
        }
        String deviceId = DeviceCloudKeyService2.getInstance().getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            throw new PkiException("无法取得服务器版本号");
        }
        if (deviceId.equals("V1.4.0") || deviceId.equals("V1.5.0") || deviceId.equals("V1.6.0")) {
            throw new PkiException("当前访问的云密钥系统与SDK版本不匹配，当前连接的服务器版本号为：" + deviceId);
        }
    }

}
