package net.belrerix.pki.cloudkey.device;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.cloudkey.model.CloudKeyService2;
import net.belrerix.pki.cloudkey.model.CloudKeyServiceClient;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceAuthUserConfig;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceAuthUserInfoApply;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceAuthUserInfoExtend;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceAuthUserStatus;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceLoginInfo;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceOprInfo;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceQR;
import net.belrerix.pki.cloudkey.model.pojo.CloudKeyAccount;
import net.belrerix.pki.cloudkey.utility.ErrorMessage;
import net.belrerix.pki.cloudkey.utility.TypedValueStore;

import org.json.JSONException;

/**
 * Base for cloud-key service implementations. Concrete subclasses must live in this package,
 * because isReady is package-private and abstract. A subclass declared elsewhere cannot override
 * it, so it could never be non-abstract.
 */
public abstract class CloudKeyService {

    /**
     * The constructor does not set this, so it stays null until a subclass assigns it. It is
     * protected and not final, so subclasses read and replace it directly.
     */
    protected ErrorMessage errorMessage;
    /**
     * Not final, so a subclass may swap the client set by the constructor.
     */
    protected CloudKeyService2 model;

    /**
     * Every subclass constructor runs this first, so each instance has its own
     * CloudKeyServiceClient before the subclass body executes.
     */
    protected CloudKeyService() {
        model = new CloudKeyServiceClient();
    }

    /**
     * Carries values only. Callers read and write the public fields directly, and each one is null
     * until set.
     */
    public static class RegisterFingerprintResult extends Result {
        public String qrCodeBase64;
        public String qrCodeIdentity;
        public String userToken;
    }

    /**
     * The public fields and the accessors reach the same storage, so either can be used.
     * verifystatus reads 0 when never set, and the String fields read null.
     */
    public static class PollingResult extends Result {
        public String errorMsg;
        public String userToken;
        public int verifystatus;

        public String getErrorMsg() {
            return errorMsg;
        }

        public String getUserToken() {
            return userToken;
        }

        public int getVerifystatus() {
            return verifystatus;
        }

        public void setErrorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
        }

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }

        public void setVerifystatus(int verifystatus) {
            this.verifystatus = verifystatus;
        }
    }

    /**
     * smsCodeGenMinCycle is boxed, so it stays null when no value was set. Check it for null
     * before unboxing it into an int.
     */
    public static class PreLoginResult extends Result {
        public String qrCodeBase64;
        public String qrCodeIdentity;
        public Integer smsCodeGenMinCycle;
        public String userToken;

        public String getQrCodeBase64() {
            return qrCodeBase64;
        }

        public String getQrCodeIdentity() {
            return qrCodeIdentity;
        }

        public Integer getSmsCodeGenMinCycle() {
            return smsCodeGenMinCycle;
        }

        public String getUserToken() {
            return userToken;
        }

        public void setQrCodeBase64(String qrCodeBase64) {
            this.qrCodeBase64 = qrCodeBase64;
        }

        public void setQrCodeIdentity(String qrCodeIdentity) {
            this.qrCodeIdentity = qrCodeIdentity;
        }

        public void setSmsCodeGenMinCycle(Integer smsCodeGenMinCycle) {
            this.smsCodeGenMinCycle = smsCodeGenMinCycle;
        }

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }
    }

    /**
     * Common base for the result types. msg is null until something assigns it.
     */
    public static class Result {
        public String msg;
    }

    public static class SendSmsCodeResult extends Result {
        public String userToken;

        public String getUserToken() {
            return userToken;
        }

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }
    }

    /**
     * userLoginType is null until assigned, not an empty array.
     */
    public static class UserLoginTypeResult extends Result {
        public Integer[] userLoginType;
    }

    public abstract int authorizeWithPin(int cloudKeyType, int type, String account, String pin, Certificate certificate) throws PkiException;

    public abstract int authorizeWithSecret(int cloudKeyType, int type, @NonNull String appId, @NonNull Certificate certificate) throws PkiException;

    public abstract int checkStatus(int cloudKeyType, int type, @NonNull Certificate certificate);

    public abstract int bindAccount(int cloudKeyType, String account, Certificate certificate) throws PkiException;

    public abstract int bindAccountAsync(int cloudKeyType, String account, Certificate certificate, Handler handler) throws PkiException;

    public abstract int registerDevice(@NonNull String url, @NonNull int retry, @NonNull String uri, @NonNull String deviceToken, Handler handler) throws PkiException;

    public abstract int queryAccount(String account, Certificate certificate, Handler handler) throws PkiException;

    public abstract Integer queryCount(int cloudKeyType, @NonNull Certificate certificate, Handler handler) throws PkiException;

    public abstract Integer queryVersion(Certificate certificate, Handler handler) throws PkiException;

    public abstract String loadUserToken(int cloudKeyType, String account) throws PkiException;

    public abstract String signData(int cloudKeyType, String usertoken, String value, String appid, String appkey, Certificate certificate, Handler handler) throws PkiException;

    public abstract String exchangeToken(@NonNull String deviceToken, @NonNull String userToken, @NonNull String qrCodeIdentity, @NonNull String qrCodeBase64, Handler handler) throws PkiException;

    public abstract String encryptData(String account, String userToken, String appId, String appKey, byte[] data, Handler handler) throws PkiException;

    public abstract String getQrCode(Certificate certificate, String userToken) throws PkiException;

    public abstract String requestSmsCode(Certificate certificate, List<Integer> list, int userType, Handler handler) throws PkiException;

    public abstract List<String> listCertificateIds(@NonNull String cloudKeyId, Handler handler) throws PkiException;

    public abstract List<CKServiceAuthUserStatus> listAuthUserStatus(Certificate certificate, int cloudKeyId) throws PkiException;

    public abstract Certificate importCertificate(String account, String certThumb, Handler handler) throws PkiException;

    public abstract CKServiceAuthUserStatus updateAuthUser(Certificate certificate, CKServiceAuthUserInfoExtend cloudKeyUserInfoExtend, Handler handler) throws PkiException;

    public abstract CloudKeyAccount getCloudKeyAccount(Certificate certificate) throws PkiException;

    public abstract TypedValueStore createSession(Context context, Certificate certificate, Handler handler) throws PkiException, JSONException;

    public abstract void setPassword(int cloudkeytype, String account, String password) throws PkiException;

    public abstract void setCertState(Integer type, Certificate certificate) throws PkiException;

    public abstract void setPreference(String base64Cert, int authUserId);

    public abstract void saveUserInfo(String accessToken, String boundId) throws PkiException;

    public abstract void updateCertStatus(String deviceToken, Certificate certificate, int deviceStatus, String signData) throws PkiException;

    public abstract void applyAuthUser(Certificate certificate, String cloudKeyId, CKServiceAuthUserInfoApply applyInfo, Handler handler) throws PkiException;

    public abstract boolean processImageStream(int cloudKey, int cloudKeyId, boolean status, String boundId, String imageId, @NonNull InputStream is, @NonNull OutputStream os, @NonNull Rect face, @NonNull Certificate certificate) throws PkiException, IOException;

    public abstract boolean verifyPin(int cloudKeyType, String userToken, String pin, Certificate certificate, Handler handler) throws PkiException;

    /**
     * Package-private: code outside this package can neither call nor override it.
     */
    abstract boolean isReady(int cloudKeyType, Certificate certificate);

    public abstract boolean checkPassword(int cloudKeyType, Certificate certificate, String pin) throws PkiException;

    public abstract boolean initDevice(@NonNull Context context, @NonNull String url, @NonNull int retryConnect, @NonNull String uri, Handler handler) throws PkiException;

    public abstract boolean unlockDevice(@NonNull String url, @NonNull String sessionId, @NonNull String deviceToken, Handler handler) throws PkiException;

    public abstract boolean verifySignature(String deviceToken, String userToken, String origData, Handler handler, byte[] sign) throws PkiException;

    public abstract boolean checkCodes(String deviceToken, String[] smsCode, String userToken, Certificate certificate, Handler handler) throws PkiException;

    public abstract byte[] signBytes(int cloudKeyType, int type, @NonNull String appId, @NonNull String appKey, @NonNull Certificate cert, Handler handler) throws PkiException;

    public abstract byte[] encryptBytes(int cloudKeyType, int type, @NonNull String appId, @NonNull Certificate cert, Handler handler) throws PkiException;

    public abstract byte[] readFile(String path) throws PkiException;

    public abstract TBCloudKey[] getCloudKeys();

    public abstract int unbindAccount(int cloudKeyType, @NonNull String key, @NonNull Certificate cert, Handler handler) throws PkiException;

    public abstract int getRemainingCount(Certificate certificate) throws PkiException;

    public abstract String decryptData(int cloudKeyType, int type, String deviceToken, String userToken, Certificate certificate, Handler handler) throws PkiException;

    public abstract String readSmsCode(String deviceToken, Handler handler) throws PkiException, InterruptedException;

    public abstract String generateToken(@NonNull String appKey, @NonNull String uri, @NonNull String deviceToken, Handler handler) throws PkiException;

    public abstract CKServiceQR getQrCodeInfo(int cloudKeyId, @NonNull Certificate certificate, Handler handler) throws PkiException;

    public abstract CloudKeyAccount loginAccount(String account, String password, Handler handler) throws PkiException;

    public abstract ErrorMessage getErrorMessage();

    public abstract TypedValueStore openSession(int cloudKeyType, String password, Certificate certificate) throws PkiException;

    public abstract void resetState(int cloudkeyType, Certificate certificate) throws PkiException;

    public abstract void removeAccount(@NonNull String account) throws PkiException;

    public abstract Integer[] listLoginTypes(Certificate certificate, Handler handler) throws PkiException;

    public abstract Integer getStatusCode(int cloudKeyType, Certificate certificate) throws PkiException;

    public abstract String getServerMessage(String code, String reason, Handler handler) throws PkiException;

    public abstract List<Certificate> listCertificates(String type) throws PkiException;

    public abstract List<CloudKeyAccount> listAccounts(@NonNull Certificate certificate) throws PkiException;

    public abstract List<CKServiceAuthUserStatus> listAuthUsers(Certificate certificate, Handler handler) throws PkiException;

    public abstract void writeConfig(int cloudKeyType, String username, Certificate certificate) throws PkiException;

    public abstract boolean hasPendingTask(String accessToken, Handler handler) throws PkiException, InterruptedException;

    public abstract Integer getLastResult(Certificate certificate, Handler handler) throws PkiException;

    public abstract String fetchCertInfo(int cloudKeyType, @NonNull String pin, @NonNull Certificate clientCert, Handler handler) throws PkiException;

    public abstract String getCertData(int type, Certificate certificate, Handler handler) throws PkiException;

    public abstract String getDeviceId() throws PkiException;

    public abstract String getCertSerial(int type, Certificate certificate) throws PkiException;

    public abstract String pollStatus(int cloudKeyType, String qrCodeBase64, Certificate clientCert, Handler handler) throws PkiException;

    public abstract List<CKServiceLoginInfo> listLoginInfo(String accessToken) throws PkiException;

    public abstract CKServiceAuthUserConfig getAuthUserConfig(String accessToken, Handler handler) throws PkiException;

    public abstract void disconnect();

    public abstract void logout(Certificate certificate) throws PkiException;

    public abstract int checkAuthState(String cloudKeyId, Handler handler) throws PkiException;

    public abstract String getSerialNumber(Certificate certificate) throws PkiException;

    public abstract CKServiceQR createQrCode(int cloudKeyType, String deviceToken, Certificate certificate, Handler handler) throws PkiException;

    public abstract void deleteUser(String boundId) throws PkiException;

    public abstract byte[] exportCertificate(int code, Certificate certificate) throws PkiException;

    public abstract Integer[] listAuthTypes(Certificate certificate, Handler handler) throws PkiException;

    public abstract int getPinRetryCount(int cloudKeyType, @NonNull Certificate cert) throws PkiException;

    public abstract CKServiceOprInfo getOperationInfo(@NonNull Certificate cloudCertificate, Handler handler) throws PkiException;

    public abstract CKServiceQR refreshQrCode(int cloudKeyType, String deviceToken, Certificate certificate, Handler handler) throws PkiException;

    public abstract void releaseCertificate(Certificate certificate) throws PkiException;

    /**
     * Builds an ErrorMessage from the given codes. localCode is unboxed by the comparison, so it
     * must not be null. httpCode is unboxed only when localCode is -2. For example, (-2, 0) stores
     * local code 17, while (-2, 500) keeps -2. Any other localCode is stored unchanged, and the
     * HTTP and server fields are copied as given.
     */
    protected static ErrorMessage buildErrorMessage(Integer httpCode, Integer serverCode, String serverMessage, Integer localCode) {
        ErrorMessage errorMessage;
        errorMessage = new ErrorMessage();
        if (localCode == -2 && httpCode <= 0) {// code -2 without an HTTP response is reported as local code 17
            localCode = 17;
        }
        // Set after the remap above so the stored local code includes it.
        errorMessage.setLocalCode(localCode);
        errorMessage.httpCode = httpCode;
        errorMessage.serverCode = serverCode;
        errorMessage.serverMsg = serverMessage;
        return errorMessage;
    }
}
