/*
 * Presents one cloud-key account as a GeneralDevice. Certificate and key-pair queries read
 * CloudKeyRepository records found by thumbprint, certificate or account. PIN operations, retry
 * counts and certificate export go through the CloudKeyService singleton, using the account
 * certificate that getCertBase64 loads once and caches (getCerts also overwrites that cache).
 * setAccount must be called before any PIN method, which otherwise throws. verifyPwd needs an
 * AppCompatActivity stored through setContext or the shared configuration, and it shows a verify
 * UI on the UI thread. Create, delete, install, key generation, write and unlock operations all
 * throw UnsupportedException.
 */
package net.belrerix.pki.cloudkey.device;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.belrerix.netcafingerprintauth.support.NetworkUtil;
import net.belrerix.pki.Certificate;
import net.belrerix.pki.GeneralDevice;
import net.belrerix.pki.ICertReq;
import net.belrerix.pki.ICertReqSignHash;
import net.belrerix.pki.IEnvelopedDataDecryptKey;
import net.belrerix.pki.IPersistentData;
import net.belrerix.pki.IPrivateKeyDecrypt;
import net.belrerix.pki.ISignHash;
import net.belrerix.pki.IVerifyPwd;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.Signature;
import net.belrerix.pki.UnsupportedException;
import net.belrerix.pki.cloudkey.common.IBelrerixCloudKeyUI;
import net.belrerix.pki.cloudkey.common.IBelrerixCloudKeyV3UI;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyConfiguration;
import net.belrerix.pki.cloudkey.model.pojo.CloudKeyQRV2;
import net.belrerix.pki.cloudkey.ui.CloudKeyUiFactory;
import net.belrerix.pki.cloudkey.ui.CloudKeyUiObserver;
import net.belrerix.pki.cloudkey.device.BlockingValue;
import net.belrerix.pki.cloudkey.utility.DeviceInfoUtil;
import net.belrerix.pki.cloudkey.utility.ErrorMessage;
import net.belrerix.pki.cloudkey.utility.JsonUtil;
import net.belrerix.pki.cloudkey.utility.TypedValueStore;

import org.json.JSONException;

public class CloudKeyDevice extends GeneralDevice implements ICertReq, IPersistentData {
    /**
     * Returned by getTypeName; setTypeName can replace it.
     */
    private String typeName = "BELRERIX_CLOUD_KEY";
    /**
     * Lookup key for the service and repository; it stays null until setAccount is called, and the
     * PIN methods throw while it is null.
     */
    private String account;
    /**
     * Process-wide service instance; every service call in this class goes through it.
     */
    private CloudKeyService cloudKeyService = DeviceCloudKeyService2.getInstance();
    /**
     * Prepended to the account in getId.
     */
    private final String idPrefix = "65#";
    private String certBase64;
    private String certQueryParam;
    private IVerifyPwd verifyPwdUI = null;

    // Fixed data returned when the data id equals dataId
    private byte[] sealData = new byte[] { 16, 0, 0, 0, 1, 77, 121, 83, 101, 97, 108, 38, 56, 49, 51, 48 };
    /**
     * Exported certificate data from getDataLength; once non-null, it answers every id other than
     * dataId without calling the service again.
     */
    private byte[] cachedData;
    /**
     * Reads of this id are served from sealData and never reach the service.
     */
    private int dataId = 8127;

    // Maps the certificate's public key algorithm (and ECC curve) to a key pair type
    private static int mapAlgorithm(Certificate cert) {
        try {
            int type = cert.getPublicKeyAlgorithm();
            if (type == 1) {
                return 1;
            }

            if (type == 2) {
                return 2;
            }

            if (type == 3) {
                return 3;
            }

            // Type 4 is split further by curve, and the order is not sequential: curve 7 maps to 4
            // and curve 6 maps to 10. For example, type 4 with curve 3 gives 7.
            if (type == 4) {
                int curve = cert.getPublicKeyEccCurve();
                if (curve == 1) return 5;
                if (curve == 2) return 6;
                if (curve == 3) return 7;
                if (curve == 4) return 8;
                if (curve == 5) return 9;
                if (curve == 7) return 4;
                if (curve == 6) return 10;
            }

            // Any other type, or type 4 with a curve not listed, gives -1.
            return -1;

        } catch (PkiException e) {
            // A failure while reading the algorithm is printed and reported as -1, the same value
            // as an unknown algorithm.
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Loads the DER bytes for the account through readFile only on the first call, then serves the
     * cached NO_WRAP Base64 string; a null read throws, so a null is never returned.
     */
    private String getCertBase64() throws PkiException {
        if (certBase64 != null) {
            return certBase64;
        }

        byte[] raw = cloudKeyService.readFile(account);
        if (raw == null) {
            throw new PkiException("未能找到证书");
        }

        certBase64 = Base64.encodeToString(raw, Base64.NO_WRAP);
        return certBase64;
    }

    @Override
    public boolean changePwd(int pwdType, String oldPwd, String newPwd) throws PkiException {
        if (account == null) {
            throw new PkiException("CloudKey Never Initialization");
        }
        String certB64 = getCertBase64();
        if (certB64 == null) {
            throw new PkiException("No Certificate In Device");
        }

        Certificate cert = new Certificate(Base64.decode(certB64, Base64.NO_WRAP));
        int retry = cloudKeyService.getRemainingCount(cert);

        boolean result = false;
        try {
            String oldHashPwd = DeviceInfoUtil.computeHashHex(oldPwd.getBytes("utf-8"));
            String newHashPwd = DeviceInfoUtil.computeHashHex(newPwd.getBytes("utf-8"));
            cloudKeyService.verifyPin(retry, oldHashPwd, newHashPwd, cert, null);
            result = true;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {
            cert.free();
        }

        ErrorMessage errorMessage = cloudKeyService.getErrorMessage();
        if (!result && errorMessage != null) {
            // The server message wins, then the local message, then "ERROR". For example,
            // serverMsg null and localMsg "timeout" gives "timeout".
            String message = errorMessage.serverMsg == null ? (errorMessage.localMsg == null ? "ERROR" : errorMessage.localMsg) : errorMessage.serverMsg;
            throw new PkiException(message);
        }

        return true;
    }

    @Override
    public void createData(int id, String name, int length) throws PkiException {
        throw new UnsupportedException();
    }

    @Override
    public void deleteCert(Certificate certificate) throws PkiException {
        throw new UnsupportedException();
    }

    @Override
    public void deleteData(int id) throws PkiException {
        throw new UnsupportedException();
    }

    @Override
    public void deleteKeyPair(String keyPairName) throws PkiException {
        throw new UnsupportedException();
    }

    @Override
    public void free() {

    }

    @Override
    public String generateKeyPair(int keyPairType) throws PkiException {
        throw new UnsupportedException();
    }

    @Override
    public byte[] generatePKCS10CertReq(String subjectName, String challengePassword, int hashAlg, Object param) throws PkiException {
        throw new UnsupportedException();
    }

    @Override
    public ICertReqSignHash getCertReqSignHashObject(String keyPairName) throws PkiException {
        return null;
    }

    @Override
    public List<Certificate> getCerts(String keyPairName) throws PkiException {
        List<Certificate> certs = new ArrayList<>();
        TBCloudKeyCert tbCloudKeyCert = CloudKeyRepository.getInstance().findCertByThumbprint(keyPairName);
        if (tbCloudKeyCert != null && tbCloudKeyCert.certb64 != null) {
            Certificate certificate = new Certificate(tbCloudKeyCert.certb64);
            this.certBase64 = tbCloudKeyCert.certb64;
            certs.add(certificate);
        }

        return certs;
    }

    @Override
    public int getDataLength(int id) throws PkiException {
        if (id == dataId) {
            return sealData.length;
        }

        if (cachedData != null) {
            return cachedData.length;
        }

        String certB64 = getCertBase64();

        if (certB64 == null) {
            throw new PkiException("No Certificate In Device");
        }
        Certificate cert = new Certificate(Base64.decode(certB64, Base64.NO_WRAP));
        try {
            int retry = cloudKeyService.getRemainingCount(cert);

            // If the service is not ready for this certificate, verification is started with no
            // PIN before the export; a false result reports length 0.
            if (!cloudKeyService.isReady(retry, cert)) {
                if (!verifyPwd(1, null)) return 0;
            }

            cachedData = cloudKeyService.exportCertificate(retry, cert);
        } finally {
            cert.free();
        }
        // A null export leaves the cache empty and reports 0, which readData turns into -37.
        if (cachedData == null) {
            return 0;
        }

        return cachedData.length;
    }

    @Override
    public IEnvelopedDataDecryptKey getEnvelopedDataDecryptKeyObject() throws PkiException {
        throw new UnsupportedException();
    }

    @Override
    public String getId() throws PkiException {
        return idPrefix + account;
    }

    @Override
    public int getKeyPairBits(String keyPairName) throws PkiException {
        if (keyPairName == null || keyPairName.length() == 0) {
            return 0;
        }

        TBCloudKeyCert tbCloudKeyCert = CloudKeyRepository.getInstance().findCertByThumbprint(keyPairName);
        if (tbCloudKeyCert != null && tbCloudKeyCert.certb64 != null) {
            Certificate cert = new Certificate(tbCloudKeyCert.certb64);
            int bits = cert.getPublicKeyBits();
            cert.free();
            return bits;
        }

        return 0;
    }

    @Override
    public String getKeyPairName(Certificate certificate) throws PkiException {
        if (certificate == null) return null;

        TBCloudKeyCert tbCloudKeyCert = CloudKeyRepository.getInstance().findCertByCertificate(certificate);
        if (tbCloudKeyCert == null) {
            return null;
        }
        return tbCloudKeyCert.keypairname;
    }

    @Override
    public List<String> getKeyPairNames() throws PkiException {
        List<TBCloudKeyCert> tbCloudKeyCerts = CloudKeyRepository.getInstance().listCertsByAccount(account);
        if (tbCloudKeyCerts == null || tbCloudKeyCerts.isEmpty()) {
            return null;
        }

        List<String> result = new ArrayList<>();
        for (TBCloudKeyCert tbCloudKeyCert : tbCloudKeyCerts) {
            if (tbCloudKeyCert.keypairname != null) {
                result.add(tbCloudKeyCert.keypairname);
            }
        }
        return result;
    }

    @Override
    public int getKeyPairType(String keyPairName) throws PkiException {
        if (keyPairName == null || keyPairName.isEmpty()) {
            return -1;
        }

        TBCloudKeyCert tbCloudKeyCert = CloudKeyRepository.getInstance().findCertByThumbprint(keyPairName);
        if (tbCloudKeyCert != null && tbCloudKeyCert.certb64 != null) {
            Certificate cert = new Certificate(tbCloudKeyCert.certb64);

            int alg = mapAlgorithm(cert);

            cert.free();

            return alg;
        }

        return -1;
    }

    @Override
    public IPrivateKeyDecrypt getPrivateKeyDecryptObject(String keyPairName) throws PkiException {
        throw new UnsupportedException();
    }

    @Override
    public int getPwdRetryNumber(int pwdType) throws PkiException {
        if (pwdType != 1) {
            throw new UnsupportedException("pwd type error.");
        }
        if (account == null) {
            throw new PkiException("CloudKey Never Initialization");
        }
        String certB64 = getCertBase64();
        if (certB64 == null) {
            throw new PkiException("No Certificate In Device");
        }

        Integer retry = null;

        Certificate cert = new Certificate(Base64.decode(certB64, Base64.NO_WRAP));

        int counter = cloudKeyService.getRemainingCount(cert);

        try {
            retry = cloudKeyService.queryCount(counter, cert, (Handler) null);
        } catch (PkiException e) {
            e.printStackTrace();
        } finally {
            cert.free();
        }

        if (retry == null) {
            throw new PkiException("Error Occur... Detail = " + JsonUtil.toJsonObject(cloudKeyService.getErrorMessage()).toString());
        }

        return retry;
    }

    @Override
    public ISignHash getSignHashObject() throws PkiException {
        // A new signer bound to this device is returned on each call.
        return new CloudKeySigner(this);
    }

    @Override
    public Signature getSignatureObjectForSign(Certificate cert, int algo, Object param) throws PkiException {
        ISignHash signHashObject = getSignHashObject();
        return new Signature(signHashObject, cert, algo, param);
    }

    @Override
    public String getTypeName() throws PkiException {
        return typeName;
    }

    @Override
    public void installCert(Certificate certificate) throws PkiException {
        throw new UnsupportedException();
    }

    @Override
    public void installCert(Certificate signCert, Certificate encCert, int encKeyPairType, byte[] encKeyPair) throws PkiException {
        throw new UnsupportedException();
    }

    @Override
    public void installEncCert(byte[] encCert, int encKeyPairType, byte[] encKeyPair) throws PkiException {
        throw new UnsupportedException();
    }

    /**
     * Copies the whole buffer starting at offset and ignores length and pos. target must have room
     * for offset plus the data length, or arraycopy throws IndexOutOfBoundsException. Returns -37
     * when there is no data.
     */
    @Override
    public int readData(int id, int pos, byte[] target, int offset, int length) throws PkiException {
        if (id == dataId) {
            System.arraycopy(sealData, 0, target, offset, sealData.length);
            return sealData.length;
        }

        // This call fills cachedData as a side effect, and readData copies from that cache.
        int len = getDataLength(id);
        if (len == 0) {
            return -37;
        }

        System.arraycopy(cachedData, 0, target, offset, cachedData.length);
        return cachedData.length;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setCertQueryParam(String certQueryParam) {
        this.certQueryParam = certQueryParam;
    }

    /**
     * Contexts that are not an Activity are ignored. The activity goes into the shared customer
     * configuration, where verifyPwd later reads it.
     */
    public void setContext(Context context) {
        if (context instanceof Activity) {
            BelrerixCloudKeyConfiguration.getCustomerConfig().setActivity((Activity) context);
        }
    }

    @Override
    public void setTypeName(String typeName) throws PkiException {
        this.typeName = typeName;
    }

    @Override
    public void setVerifyPwdUIObject(IVerifyPwd verifyPwdUI) throws PkiException {
        this.verifyPwdUI = verifyPwdUI;
    }

    @Override
    public boolean unlockPwd(int type, String pwdUnlockPwd, String newPwd) throws PkiException {
        throw new UnsupportedException("Unsupport Operation");
    }

    @Override
    public boolean verifyPwd(int pwdType, String pwd) throws PkiException {
        if (pwdType != 1) {
            throw new UnsupportedException("pwd type error.");
        }
        if (account == null) {
            throw new PkiException("CloudKey Never Initialization");
        }

        String certB64 = getCertBase64();
        if (certB64 == null) {
            throw new PkiException("No Certificate In Device");
        }

        // Final, so the observer can free it once the UI reports back.
        final Certificate cert = new Certificate(Base64.decode(certB64, Base64.NO_WRAP));

        Activity activity = BelrerixCloudKeyConfiguration.getCustomerConfig().getActivity();

        // Both verify UIs need an AppCompatActivity.
        if (!(activity instanceof AppCompatActivity)) {
            cert.free();
            throw new PkiException("Please Do CloudKey Config First");
        }

        final BlockingValue result = new BlockingValue();

        if (!NetworkUtil.isNetworkAvailable(activity)) {
            cert.free();
            throw new PkiException("验证操作失败，请检查网络");
        }

        // Same count-then-check pattern as getDataLength; a ready service returns true without
        // showing any UI.
        int retry = cloudKeyService.getRemainingCount(cert);

        if (cloudKeyService.isReady(retry, cert)) {
            cert.free();
            return true;
        }

        // Frees the certificate and stores the outcome in the shared BlockingValue that the caller
        // reads below.
        CloudKeyUiObserver observer = new CloudKeyUiObserver() {
            @Override
            public void verifyDone(boolean success, String message, ErrorMessage errorMessage) {
                cert.free();
                if (success) {
                    result.setValue(true);
                } else {
                    result.setValue(false);
                }
            }
        };

        CloudKeyService cloudKeyService = DeviceCloudKeyService2.getInstance();

        final TypedValueStore session;

        try {
            // Both failure types free the certificate first; a JSON failure is rethrown as a
            // PkiException carrying the parser message.
            session = cloudKeyService.createSession(activity, cert, null);
        } catch (JSONException e) {
            cert.free();
            throw new PkiException("解析二维码数据失败，原因："+e.getMessage());
        } catch (PkiException e) {
            cert.free();
            throw e;
        }

        // The session holds the QR payload at key 0 and a Boolean flag at key 1, and together they
        // choose the UI.
        final CloudKeyQRV2 keyQRV2 = session.get(0, CloudKeyQRV2.class);

        boolean sign = session.get(1, Boolean.class);

        Runnable run;

        // With a QR payload and the flag set, the V3 UI verifies using the payload's L, Q and U
        // values. Otherwise the plain UI runs startSign on the certificate. Both receive the
        // caller's PIN.
        if (keyQRV2 != null && sign) {
            run = new Runnable() {
                @Override
                public void run() {
                    IBelrerixCloudKeyV3UI ui = CloudKeyUiFactory.createCloudKeyV3Ui((AppCompatActivity) activity);
                    ui.setCloudKeyUIObserver(observer);
                    ui.startVerify(keyQRV2.getL(), keyQRV2.getQ(), keyQRV2.getU(), pwd);
                }
            };
        } else {
            run = new Runnable() {
                @Override
                public void run() {
                    IBelrerixCloudKeyUI ui = CloudKeyUiFactory.createCloudKeyUi(activity);
                    ui.setCloudKeyUIObserver(observer);
                    ui.startSign(cert, null, null, pwd);
                }
            };
        }

        // The UI is created and started on the activity's UI thread, not on the calling thread.
        activity.runOnUiThread(run);

        // Any value other than TRUE, including null, counts as failure, so this method returns
        // true or throws.
        boolean flag = Boolean.TRUE.equals(result.getValue());
        if (!flag) {
            throw new PkiException("身份验证失败!");
        }
        return flag;
    }

    @Override
    public void writeData(int id, int pos, byte[] data) throws PkiException {
        throw new UnsupportedException();
    }
}
