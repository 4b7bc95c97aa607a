/*
 * Device-authentication operations, built by pairing remote checks made through CloudKeyApiClient
 * with local user, certificate and key records kept through CloudKeyRepository. Most network
 * methods first call isFingerprintSupported, then call one API, read the HTTP code, business
 * status and message, and on a missing response, a non-200 code or a nonzero status build
 * errorMessage and throw PkiException. errorMessage is shared mutable state read back through
 * getErrorMessage; some failures only set it and return null, 0 or false instead of throwing. A
 * typical sequence is initDevice (resolve a QR identity, load or import the certificate, then
 * check device login), followed by token storage and calls such as encryptBytes that need a stored
 * valid user token.
 */
package net.belrerix.pki.cloudkey.device;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.belrerix.netcafingerprintauth.support.NetworkUtil;
import net.belrerix.pki.Certificate;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyConfiguration;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiDeviceLoginCheck;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiDeviceRegisterCheck;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiIdentifyPinBind;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiIdentifyPinLogin;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiUserLoginTypeBitValue;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseCertSearch;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponsePkiSign;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseUserDoLogin;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseUserLoginPhoneValidCode;
import net.belrerix.pki.cloudkey.model.pojo.CloudKeyAccount;
import net.belrerix.pki.cloudkey.utility.BitFlags;
import net.belrerix.pki.cloudkey.utility.ErrorMessage;

/**
 * File: DeviceCloudKeyService.java
 *
 * 文件概述: 设备认证模式，即包含所有业务接口
 */
abstract class DeviceCloudKeyService extends CloudKeyService {

    private final int maxRetries;

    /**
     * Fixes maxRetries at 4 for every instance; no subclass can choose another value through this
     * constructor.
     */
    protected DeviceCloudKeyService() {
        maxRetries = 4;
    }

    /**
     * Looks up the user record by treating usertokenuse as the login type together with the
     * certificate, then hands it to saveUserToken with a token-use value of 0 and returns that
     * method's updated row count. A matching record must exist, because the lookup result is
     * passed on without a null check and saveUserToken writes its fields.
     */
    protected static int saveTokenForCertificate(int usertokenuse, String usertoken, @NonNull Certificate certificate) {
        // Each method here that touches CloudKeyRepository calls getInstance first and discards
        // the result before using the static repository calls.
        CloudKeyRepository.getInstance();
        TBCloudKeyUserInfo userInfo = CloudKeyRepository.findUserInfoByCertificate(usertokenuse, certificate);
        int row = saveUserToken(0, usertoken, userInfo);
        return row;
    }
    /**
     * Overwrites the token and token-use fields, stamps lastuse with the current time, and
     * persists the record; the return value is the row count reported by updateUserInfo.
     */
    protected static int saveUserToken(int usertokenuse, String usertoken, TBCloudKeyUserInfo userinfo) {
        CloudKeyRepository.getInstance();
        userinfo.usertoken = usertoken;
        userinfo.usertokenuse = usertokenuse;
        userinfo.lastuse = new Date();
        int row = CloudKeyRepository.updateUserInfo(userinfo);
        return row;
    }

    /**
     * Throws when the customer configuration has no Context; otherwise the result is simply
     * whether NetworkUtil reports an available network. Callers treat false as local error 17.
     */
    static boolean isFingerprintSupported() throws PkiException {
        Context context = BelrerixCloudKeyConfiguration.getCustomerConfig().getContext();

        if (context == null) {
            throw new PkiException("请先初始化配置");
        }
        return NetworkUtil.isNetworkAvailable(BelrerixCloudKeyConfiguration.getCustomerConfig().getContext());
    }

    @Override
    public int authorizeWithPin(int loginType, int userTokenUse, String qrIdentity, String userToken, Certificate certificate) throws PkiException {
        CloudKeyRepository.getInstance();
        if (certificate == null && qrIdentity == null) {
            throw new PkiException("刷新设备认证状态时，参数错误!");
        }
        TBCloudKeyUserInfo userInfo = null;

        if(certificate != null) {
            userInfo = CloudKeyRepository.findUserInfoByCertificate(loginType, certificate);
        } else {
            userInfo = CloudKeyRepository.findUserInfoByIdentity(qrIdentity);
        }

        if (userInfo == null) {
            throw new PkiException("刷新设备认证状态时，未能找到匹配的用户记录!");
        }
        // qridentify is overwritten even on the certificate path, so a null qrIdentity there
        // clears the stored identity.
        userInfo.qridentify = qrIdentity;
        userInfo.usertoken = userToken;
        userInfo.usertokenuse = userTokenUse;
        userInfo.lastuse = new Date();

        return CloudKeyRepository.updateUserInfo(userInfo);
    }

    @Override
    public int registerDevice(@NonNull String qrIdentity, @NonNull int expireMinutes, @NonNull String account, @NonNull String uid, Handler progressHandler) throws PkiException {
        int status = 0;

        if (!isFingerprintSupported()) {
            errorMessage = ErrorMessage.genLocalErrorMessage(17);
            return 0;
        }

        CKServiceResponseApiDeviceRegisterCheck response = null;
        // httpcode starts at 0 so that a null response still gives buildErrorMessage a defined
        // HTTP code, while bizCode and bizMsg stay null.
        Integer httpcode = 0;
        Integer bizCode = null;
        String bizMsg = null;

        response = CloudKeyApiClient.checkDeviceRegister(qrIdentity, expireMinutes, account, progressHandler);
        if (response != null) {
            httpcode = response.getHttpCode();
            bizCode = response.getResponseResult().getStatus();
            bizMsg = response.getResponseResult().getMsg();
        }

        // The null-response test must come first: when there is no response, bizCode is still null
        // and comparing it with 0 would unbox it, so short-circuiting keeps that comparison from
        // running.
        if (response == null || httpcode != 200 || bizCode != 0) {
            errorMessage = buildErrorMessage(httpcode, bizCode, bizMsg, -1);
            throw new PkiException("遇到错误：" + ErrorMessage.getErrorMsg(errorMessage));
        }

        status = response.getContents().getRegistStatus();

        return status;
    }

    @Override
    public int queryAccount(@NonNull String account, @NonNull Certificate certificate, Handler progressHandler) throws PkiException {
        CloudKeyRepository.getInstance();
        CloudKeyRepository.importCertificates(account, new String[]{Base64.encodeToString(certificate.derEncode(), Base64.NO_WRAP)});
        return 1;
    }

    @Override
    public Integer queryCount(int loginType, @NonNull Certificate certificate, Handler progressHandler) throws PkiException {
        return -1;
    }

    @Override
    public String exchangeToken(@NonNull String account, @NonNull String qrIdentity, @NonNull String usetoken, @NonNull String qridSignature, Handler progressHandler) throws PkiException {
        String token = null;

        if (!isFingerprintSupported()) {
            errorMessage = ErrorMessage.genLocalErrorMessage(17);
            return null;
        }

        CKServiceResponseApiIdentifyPinLogin response = null;
        Integer bizCode = null;
        Integer httpcode = 0;
        String bizMsg = null;

        response = CloudKeyApiClient.identifyPinLogin(account, qrIdentity, usetoken, qridSignature, progressHandler);
        if (response != null) {
            httpcode = response.getHttpCode();
            bizCode = response.getResponseResult().getStatus();
            bizMsg = response.getResponseResult().getMsg();
        }

        if (response == null || httpcode != 200 || bizCode != 0) {
            errorMessage = buildErrorMessage(httpcode, bizCode, bizMsg, -1);
            throw new PkiException("遇到错误：" + ErrorMessage.getErrorMsg(errorMessage));
        }

        token = response.getContents().getUserToken();

        return token;
    }

    @Override
    public List<String> listCertificateIds(@NonNull String account, Handler progressHandler) throws PkiException {
        List<String> base64Certificates = null;

        if (!isFingerprintSupported()) {
            errorMessage = ErrorMessage.genLocalErrorMessage(17);
            return null;
        }

        CKServiceResponseCertSearch response = null;
        Integer bizCode = null;
        Integer httpcode = 0;
        String bizMsg = null;

        response = CloudKeyApiClient.searchCert(account, progressHandler);
        if (response != null) {
            httpcode = response.getHttpCode();
            bizCode = response.getResponseResult().getStatus();
            bizMsg = response.getResponseResult().getMsg();
        }
        if (response == null || httpcode != 200 || bizCode != 0) {
            errorMessage = buildErrorMessage(httpcode, bizCode, bizMsg, -1);
            throw new PkiException("遇到错误：" + ErrorMessage.getErrorMsg(errorMessage));
        }

        Map<String, String[]> certs = response.getContents().getUserCertBase64();

        // A response without any certificate map records error -2 and falls through to return
        // null.
        if (certs == null) {
            errorMessage = buildErrorMessage(httpcode, bizCode, bizMsg, -2);
        } else {
            String[] accountCerts = certs.get(account);

            if (accountCerts == null || accountCerts.length == 0) {
                // A missing or empty entry for the account uses code -4 and passes no server
                // message.
                errorMessage = buildErrorMessage(httpcode, bizCode, null, -4);
            } else {
                base64Certificates = new ArrayList<String>();
                for(String cert: accountCerts) {
                    base64Certificates.add(cert);
                }

                return base64Certificates;
            }
        }
        return null;
    }

    @Override
    public Certificate importCertificate(String qrIdentity, String qrSign, Handler progressHandler) throws PkiException {
        Certificate certificate = null;
        // The boolean result is ignored, so this call only raises an exception when no Context is
        // configured; listCertificateIds repeats the network check itself.
        isFingerprintSupported();
        List<String> base64Certificates = listCertificateIds(qrIdentity, progressHandler);
        if (base64Certificates != null && !base64Certificates.isEmpty()) {
            byte[] derCertData = net.belrerix.pki.encoding.Base64.decode(true, base64Certificates.get(0));
            certificate = new Certificate(derCertData);
        }

        if (certificate == null) {
            // This replaces any error that listCertificateIds set (such as -2 or -4) with local
            // error 22.
            errorMessage = ErrorMessage.genLocalErrorMessage(22);
            return null;
        }

        // When no local file exists for this identity, the certificate is also stored in the
        // repository through queryAccount, so a later initDevice finds it in readFile and skips
        // the server fetch.
        if(readFile(qrIdentity) == null) {
            this.queryAccount(qrIdentity, certificate, progressHandler);
        }
        return certificate;
    }

    /**
     * Starts a QR login and returns the QR image, its identity, a user token and the minimum SMS
     * resend cycle. Unlike the methods that return a value on a missing network, this one throws,
     * so callers must handle PkiException.
     */
    protected final PreLoginResult requestQrLogin(Certificate certificate, String bindFlags, Handler progressHandler, int loginType, int expireMinutes) throws PkiException {

        if (!isFingerprintSupported()) {
            errorMessage = ErrorMessage.genLocalErrorMessage(17);
            throw new PkiException("网络不可用");
        }

        PreLoginResult preLoginResult = new PreLoginResult();
        // errorMessage is cleared only after the network check passes, so error 17 set just above
        // survives the throw, and a successful call leaves no stale error behind.
        errorMessage = null;

        String doLoginUrl = BelrerixCloudKeyConfiguration.getCustomerConfig().getCKDomain();
        // The customer domain is normalised to end with a slash; a domain that already ends with
        // one is left unchanged.
        if (!doLoginUrl.endsWith("/")) {
            doLoginUrl = doLoginUrl + "/";
        }

        CKServiceResponseUserDoLogin response = CloudKeyApiClient.userDoLogin(loginType, expireMinutes, bindFlags, doLoginUrl, 4, certificate, progressHandler);

        Integer httpcode = 0;
        Integer bizCode = null;
        String bizMsg = null;

        if (response != null) {
            httpcode = response.getHttpCode();
            bizCode = response.getResponseResult().getStatus();
            bizMsg = response.getResponseResult().getMsg();
        }

        if (response == null || httpcode != 200 || bizCode != 0) {
            errorMessage = buildErrorMessage(httpcode, bizCode, bizMsg, -1);
            throw new PkiException("遇到错误：" + ErrorMessage.getErrorMsg(errorMessage));
        }

        // Only these four fields come from the response; nothing is written to the repository
        // here, so callers must store the token themselves.
        preLoginResult.qrCodeBase64 = response.getContents().getQrCodeBase64();
        preLoginResult.qrCodeIdentity = response.getContents().getQrCodeIdentity();
        preLoginResult.userToken = response.getContents().getUserToken();
        preLoginResult.smsCodeGenMinCycle = response.getContents().getSmsCodeGenMinCycle();

        return preLoginResult;
    }

    /**
     * Asks the server to send an SMS code for the QR identity and certificate, with sendSide
     * passed through unchanged, and returns only the user token from the response.
     */
    protected final SendSmsCodeResult requestSmsCode(String qrIdentity, Certificate certificate, int sendSide, Handler progressHandler) throws PkiException {

        // Here errorMessage is cleared before the network check, so after a failed check it holds
        // only error 17.
        errorMessage = null;

        if (!isFingerprintSupported()) {
            errorMessage = ErrorMessage.genLocalErrorMessage(17);
            throw new PkiException("网络不可用");
        }

        CKServiceResponseUserLoginPhoneValidCode response = CloudKeyApiClient.requestPhoneValidCode(sendSide, qrIdentity, certificate, progressHandler);
        SendSmsCodeResult smsCodeResult = new SendSmsCodeResult();

        Integer httpcode = 0;
        Integer bizCode = null;
        String bizMsg = null;

        if (response != null) {
            httpcode = response.getHttpCode();
            bizCode = response.getResponseResult().getStatus();
            bizMsg = response.getResponseResult().getMsg();
        }

        if (response == null || httpcode != 200 || bizCode != 0) {
            errorMessage = buildErrorMessage(httpcode, bizCode, bizMsg, -1);
            throw new PkiException("遇到错误：" + ErrorMessage.getErrorMsg(errorMessage));
        }

        smsCodeResult.userToken = response.getContents().getUserToken();

        return smsCodeResult;
    }

    @Override
    public boolean verifyPin(int loginType, String qrIdentity, String qridSignature, Certificate certificate, Handler progressHandler) throws PkiException {
        return false;
    }

    @Override
    final boolean isReady(int loginType, Certificate certificate) {
        CloudKeyRepository.getInstance();
        String usertoken = CloudKeyRepository.getValidUserToken(loginType, certificate);

        return !TextUtils.isEmpty(usertoken);
    }

    @Override
    public boolean initDevice(@NonNull Context context, @NonNull String account, int loginType, @NonNull String uid, Handler progressHandler) throws PkiException {
        boolean status = false;

        if (!isFingerprintSupported()) {
            errorMessage = ErrorMessage.genLocalErrorMessage(17);
            return false;
        }

        Certificate certificate = null;
        String qrIdentity = getServerMessage(account, uid, progressHandler);

        // A null identity returns false without setting errorMessage here; any error comes from
        // getServerMessage.
        if (qrIdentity == null) {
            return status;
        }

        byte[] certData = readFile(qrIdentity);
        boolean standalone = certData != null ? true : false;

        if (standalone) {
            certificate = new Certificate(certData);
        } else {
            certificate = importCertificate(qrIdentity, null, progressHandler);
        }

        if (certificate == null) {
            return status;
        }

        CloudKeyAccount cloudKeyAccount = getCloudKeyAccount(certificate);
        // A missing UID records local error 23 and an empty bound device ID records error 15; both
        // return false without contacting the server.
        if (cloudKeyAccount.getCloudKeyUID() == null) {
            errorMessage = ErrorMessage.genLocalErrorMessage(23);
            return false;
        }
        if (TextUtils.isEmpty(cloudKeyAccount.getBoundDeviceID())) {
            errorMessage = ErrorMessage.genLocalErrorMessage(15);
            return false;
        }

        CKServiceResponseApiDeviceLoginCheck response = null;
        Integer httpcode = 0;
        Integer bizCode = null;
        String bizMsg = null;

        response = CloudKeyApiClient.checkDeviceLogin(account, loginType, cloudKeyAccount.getBoundDeviceID(), uid, progressHandler);
        if (response != null) {
            httpcode = response.getHttpCode();
            bizCode = response.getResponseResult().getStatus();
            bizMsg = response.getResponseResult().getMsg();
        }

        if (response == null || httpcode != 200 || bizCode != 0) {
            // When a response exists, the server's reject message takes priority over the generic
            // business message in the error.
            bizMsg = response != null && response.getContents().getRejectMsg() != null ? response.getContents().getRejectMsg() : bizMsg;
            errorMessage = buildErrorMessage(httpcode, bizCode, bizMsg, -1);
            throw new PkiException("遇到错误：" + ErrorMessage.getErrorMsg(errorMessage));
        }

        // A 200 response with status 0 can still reject the login: a nonzero checked status
        // records the reject message and returns false instead of throwing.
        if (response.getContents().getCheckedStatus() != 0) {
            errorMessage = buildErrorMessage(httpcode, bizCode, response.getContents().getRejectMsg(), -1);
        } else {
            status = true;
        }

        return status;
    }

    @Override
    public boolean unlockDevice(@NonNull String account, @NonNull String qrIdentity, @NonNull String pinCode, Handler progressHandler) throws PkiException {
        boolean status = false;

        if (!isFingerprintSupported()) {
            errorMessage = ErrorMessage.genLocalErrorMessage(17);
            return status;
        }

        CKServiceResponseApiIdentifyPinBind response = null;
        Integer httpcode = 0;
        Integer bizCode = null;
        String bizMsg = null;

        response = CloudKeyApiClient.identifyPinBind(account, qrIdentity, pinCode, progressHandler);
        if (response != null) {
            httpcode = response.getHttpCode();
            bizCode = response.getResponseResult().getStatus();
            bizMsg = response.getResponseResult().getMsg();
        }
        if (response == null || httpcode != 200 || bizCode != 0) {
            errorMessage = buildErrorMessage(httpcode, bizCode, bizMsg, -1);
            throw new PkiException("遇到错误：" + ErrorMessage.getErrorMsg(errorMessage));
        }

        Integer bindStatus = response.getResponseResult().getStatus();

        if (bindStatus == 0){
            status = true;
        }

        return status;
    }

    @Override
    public byte[] encryptBytes(int loginType, final int keyId, @NonNull String base64TbsData, @NonNull Certificate certificate, Handler progressHandler)
            throws PkiException {
        if (!isFingerprintSupported()) {
            errorMessage = ErrorMessage.genLocalErrorMessage(17);
            throw new PkiException("网络不可用");
        }

        CloudKeyRepository.getInstance();
        String userToken = CloudKeyRepository.getValidUserToken(loginType, certificate);

        if (userToken == null) {
            errorMessage = ErrorMessage.genLocalErrorMessage(-11);
            throw new PkiException("UserToken无效，请先完成认证" + ErrorMessage.getErrorMsg(errorMessage));
        }

        CKServiceResponsePkiSign response = null;
        Integer httpcode = 0;
        Integer bizCode = null;
        String bizMsg = null;

        response = CloudKeyApiClient.pkiSign(userToken, keyId, base64TbsData, certificate, progressHandler);
        if (response != null) {
            httpcode = response.getHttpCode();
            bizCode = response.getResponseResult().getStatus();
            bizMsg = response.getResponseResult().getMsg();
        }

        if (response == null || httpcode != 200 || bizCode != 0) {
            errorMessage = buildErrorMessage(httpcode, bizCode, bizMsg, -1);
            throw new PkiException("发生错误：" + ErrorMessage.getErrorMsg(errorMessage));
        }

        String signatureBase64 = response.getContents().getSignature();
        String tbs = response.getContents().getTbs();

        // If the server echoes the data it signed and the echo differs from what was sent, code -2
        // is raised. A null echo skips this comparison.
        if (tbs != null && !tbs.equals(base64TbsData)) {
            errorMessage = buildErrorMessage(httpcode, bizCode, bizMsg, -2);
            throw new PkiException("发生错误：" + ErrorMessage.getErrorMsg(errorMessage));
        }

        // The signature is decoded from Base64 without line wraps and returned as the raw bytes
        // the server produced.
        byte[] signPackage = Base64.decode(signatureBase64, Base64.NO_WRAP);

        return signPackage;
    }

    @Override
    public TBCloudKey[] getCloudKeys() {
        CloudKeyRepository.getInstance();
        List<TBCloudKey> list = CloudKeyRepository.listAllKeys();
        TBCloudKey[] keysArray = list.toArray(new TBCloudKey[list.size()]);

        return keysArray;
    }

    @Override
    public ErrorMessage getErrorMessage() {
        return this.errorMessage;
    }

    @Override
    public void resetState(int loginType, @NonNull Certificate certificate) throws PkiException {
        CloudKeyRepository.getInstance();

        TBCloudKeyCert cert = CloudKeyRepository.findCertByCertificate(certificate);

        if (cert == null) {
            throw new PkiException("未找到相应的证书记录");
        }

        TBCloudKeyUserInfo userInfo = CloudKeyRepository.findUserInfo(cert.id.intValue(), loginType);

        if (userInfo == null) {
            throw new PkiException("未找到相应的用户记录");
        }

        userInfo.usertoken = null;
        userInfo.lastuse = null;

        int row = CloudKeyRepository.updateUserInfo(userInfo);

        if (row <= 0) {
            throw new PkiException("清空状态失败");
        }
    }

    @Override
    public void removeAccount(@NonNull String account) throws PkiException {
        CloudKeyRepository.getInstance();

        List<TBCloudKey> keys = CloudKeyRepository.listKeysByAccount(account);

        if (keys == null) {
            throw new PkiException("Cloud Key With Account [" + account + "] Not Exist");
        }

        for(TBCloudKey key: keys) {
            CloudKeyRepository.deleteKey(key);
        }
    }

    @Override
    public Integer[] listLoginTypes(@NonNull Certificate certificate, Handler progressHandler) throws PkiException {
        Integer[] loginTypes = null;
        UserLoginTypeResult loginTypeResult =null;

        if (!isFingerprintSupported()) {
            errorMessage = ErrorMessage.genLocalErrorMessage(17);
            return null;
        }

        CKServiceResponseApiUserLoginTypeBitValue response = null;
        Integer bizCode = null;
        Integer httpcode = 0;
        String bizMsg = null;

        response = CloudKeyApiClient.getUserLoginTypeBitValue(certificate, progressHandler);
        loginTypeResult = new UserLoginTypeResult();

        if (response != null) {
            httpcode = response.getHttpCode();
            bizCode = response.getResponseResult().getStatus();
            bizMsg = response.getResponseResult().getMsg();
        }

        if (response == null || httpcode != 200 || bizCode != 0) {
            errorMessage = buildErrorMessage(httpcode, bizCode, bizMsg, -1);
            throw new PkiException("遇到错误：" + ErrorMessage.getErrorMsg(errorMessage));
        }

        loginTypeResult.userLoginType = BitFlags.splitFlags(response.getContents().getLoginTypeBitValue());

        loginTypes = loginTypeResult.userLoginType;

        return loginTypes;
    }

    @Override
    public Integer getStatusCode(int loginType, Certificate certificate) throws PkiException {
        return null;
    }

    @Override
    public String pollStatus(int descType, String bindFlags, Certificate certificate, Handler progressHandler) throws PkiException {
        return null;
    }

    @Override
    public void disconnect() {
        CloudKeyRepository.getInstance();

        List<TBCloudKey> cloudKeys = CloudKeyRepository.listAllKeys();

        for (TBCloudKey cloudKey: cloudKeys) {
            List<TBCloudKeyUserInfo> userInfos = CloudKeyRepository.listUserInfos(cloudKey.certid.intValue());
            for (TBCloudKeyUserInfo userInfo: userInfos) {
                userInfo.usertoken = null;
                CloudKeyRepository.updateUserInfo(userInfo);
            }
        }
    }

    /**
     * Downloads the account's certificates and imports them into the repository, returning how
     * many were imported. It returns 0 without a network (error 17), when the server has none for
     * the account (error -2) or when more than ten come back (error -9). For example, three
     * certificates are all imported and the result is 3, while eleven import none and the result
     * is 0.
     */
    public int syncAccountCertificates(String account, Handler progressHandler) throws PkiException {
        if (!isFingerprintSupported()) {
            errorMessage = ErrorMessage.genLocalErrorMessage(17);
            return 0;
        }

        CKServiceResponseCertSearch response = null;
        Integer bizCode = null;
        Integer httpcode = 0;
        String bizMsg = null;

        response = CloudKeyApiClient.searchCert(account, progressHandler);
        CloudKeyRepository.getInstance();

        if (response != null) {
            httpcode = response.getHttpCode();
            bizCode = response.getResponseResult().getStatus();
            bizMsg = response.getResponseResult().getMsg();
        }

        if (response == null || httpcode != 200 || bizCode != 0) {
            errorMessage = buildErrorMessage(httpcode, bizCode, bizMsg, -1);
            throw new PkiException("遇到错误：" + ErrorMessage.getErrorMsg(errorMessage));
        }

        Map<String, String[]> certs = response.getContents().getUserCertBase64();

        if (certs == null || certs.get(account) == null || certs.get(account).length == 0 ) {
            errorMessage = buildErrorMessage(httpcode, bizCode, bizMsg, -2);
            return 0;
        } else {
            String[] accountCerts = certs.get(account);

            // at most 10 certificates are stored per account
            if (accountCerts.length <= 10) {
                // The TBCloudKey instance is built only to carry the account name into
                // importCertificates; it is not saved itself.
                TBCloudKey currentKey = new TBCloudKey();
                currentKey.account = account;

                CloudKeyRepository.importCertificates(currentKey.account, accountCerts);
            } else {
                errorMessage = buildErrorMessage(httpcode, bizCode, bizMsg, -9);
                return 0;
            }

            return accountCerts.length ;
        }
    }
}
