/*
 * Implements the cloud-key service operations on top of a remote API client (the api field) and a
 * local repository of key rows, cert rows and per-user records. Most public methods follow one
 * shape: they pass the isFingerprintSupported gate, fetch a stored user token through
 * getCertSerial, make one api call, check the reply with checkResponse or an inline copy of its
 * checks, and unpack the contents. On failure they usually store an ErrorMessage in the inherited
 * errorMessage field and also throw PkiException, so a caller that catches the exception can still
 * read the detailed error. Several flows build on each other: the login helpers produce tokens
 * that signBytes, createQrCode, refreshQrCode and pollStatus use, and loginAccount downloads
 * certificates and creates missing local user records. Callers get one shared instance from
 * getInstance, which also makes sure the repository database is open.
 */
package net.belrerix.pki.cloudkey.device;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.Hash;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyConfiguration;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyConstant;
import net.belrerix.pki.cloudkey.model.CloudKeyService2;
import net.belrerix.pki.cloudkey.model.CloudKeyServiceClient;
import net.belrerix.pki.cloudkey.model.mgr.BindUserManger;
import net.belrerix.pki.cloudkey.model.mgr.PwdBuffManager;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceAuthUserConfig;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceAuthUserInfoApply;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceAuthUserInfoExtend;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceAuthUserStatus;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceCert;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceLoginInfo;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceOprInfo;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceQR;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponse;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiBindDeviceQrcode;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiCheckTokenStatus;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiEleSignRandom;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiGetLoginInfo;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiGetOprInfo;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiIdentityFaceDataLogin;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiIdentityFaceLogin;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiLoginQRCode;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiLogoutToken;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiQRCodeStatus;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiSysInfo;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiUserDeviceRegistTypeBitValue;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiUserInfoGet;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiUserLoginTypeBitValue;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiUserRegistLoginTypeBitValue;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiUserUidGet;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseAuthorizedUserConfig;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseAuthorizedUserExtend;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseAuthorizedUserGetSurplusNum;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseAuthorizedUserList;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseAuthorizedUserListAuthorized;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseAuthorizedUserPinLogin;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseAuthorizedUserSmsLogin;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseAuthorizedUserSmsLoginVerify;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponsePDFSign;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponsePkiDecryptBatch;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponsePushMsgRegister;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseSealDownload;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseSoftwareUpdateQuery;
import net.belrerix.pki.cloudkey.model.pojo.CloudKeyAccount;
import net.belrerix.pki.cloudkey.model.pojo.CloudKeyQRV2;
import net.belrerix.pki.cloudkey.utility.AppPrefs;
import net.belrerix.pki.cloudkey.utility.BitFlags;
import net.belrerix.pki.cloudkey.utility.ErrorMessage;
import net.belrerix.pki.cloudkey.utility.JsonUtil;
import net.belrerix.pki.cloudkey.utility.MessageUtil;
import net.belrerix.pki.cloudkey.utility.TypedValueStore;
import net.belrerix.pki.encoding.Hex;

import org.json.JSONException;

/**
 * Final subclass of DeviceCloudKeyService with a private constructor, so the only way to get an
 * instance is getInstance. Errors go into the errorMessage field declared in the parent class,
 * which each call can overwrite, so only the most recent failure is kept.
 */
public final class DeviceCloudKeyService2 extends DeviceCloudKeyService {
    /**
     * Remote client that every server request in this class goes through; it is assigned once in
     * the constructor and never replaced.
     */
    private CloudKeyService2 api;
    /**
     * Shared instance, created on the first getInstance call and reused by every later call.
     */
    private static DeviceCloudKeyService2 instance;
    /**
     * Reassigned from CloudKeyRepository.getInstance() on every getInstance call, whether or not
     * the database opened.
     */
    private CloudKeyRepository store;

    /**
     * Private, so getInstance is the only place an instance is created.
     */
    private DeviceCloudKeyService2() {
        api = new CloudKeyServiceClient();
    }

    /**
     * Starts an SMS login for an authorised user and fills only smsCodeGenMinCycle in the result;
     * userToken is left unset. It clears errorMessage at entry, so after a normal return
     * bindAccountAsync and unbindAccount can read the error state and the cycle without seeing a
     * value left from an earlier call.
     */
    private CloudKeyService.PreLoginResult preLoginSms(@NonNull Certificate certificate, int authUserId, int requestType,
                                                       @NonNull String account, Handler handler) throws PkiException {
        //释放之前准备的错误信息
        this.errorMessage = null;
        //判断是否可以连接到服务器
        if (!isFingerprintSupported()) {
            // Local code 17 is stored before throwing so a caller that catches the PkiException
            // can still read a structured error; the same pair of steps comes before every
            // network-gate exception in this class.
            this.errorMessage = ErrorMessage.genLocalErrorMessage(17);
            throw new PkiException("网络不可用");
        }
        CloudKeyService.PreLoginResult result = new CloudKeyService.PreLoginResult();
        // The request type chooses the server-side purpose: bindAccountAsync passes 1 and
        // unbindAccount passes 0; account and certificate are forwarded unchanged.
        CKServiceResponseAuthorizedUserSmsLogin rsp = api.loginAuthorizedUserWithSms(authUserId, requestType, account,
                certificate, handler);
        // checkResponse throws on any bad reply, so getContents is read only after HTTP 200 with
        // status 0.
        checkResponse(rsp);
        result.smsCodeGenMinCycle = rsp.getContents().getSmsCodeGenMinCycle();
        return result;
    }

    /**
     * PIN counterpart of preLoginSms with the same network gate and reply check, but it fills
     * userToken instead of the SMS cycle. Unlike preLoginSms it does not clear errorMessage at
     * entry, so an error left by an earlier call is still there after a successful run. signBytes,
     * pollStatus and createQrCode use it for authorised users.
     */
    private CloudKeyService.PreLoginResult preLoginPin(Certificate certificate, String account, int authUserId,
                                                       int requestType, Handler handler) throws PkiException {
        //判断是否可以连接到服务器
        if (!isFingerprintSupported()) {
            this.errorMessage = ErrorMessage.genLocalErrorMessage(17);
            throw new PkiException("网络不可用");
        }
        CloudKeyService.PreLoginResult result = new CloudKeyService.PreLoginResult();
        CKServiceResponseAuthorizedUserPinLogin rsp = api.loginAuthorizedUserWithPin(certificate, account, authUserId,
                requestType, handler);
        checkResponse(rsp);
        result.userToken = rsp.getContents().getUserToken();
        return result;
    }

    /**
     * Shared validation for server replies. A null response, any HTTP code other than 200, or a
     * nonzero result status counts as failure. On failure it builds the error with local code -1
     * from the fields it could read and throws a PkiException whose text includes that error's
     * description. For a null response the builder receives httpCode 0, a null status and a null
     * message.
     */
    private void checkResponse(final CKServiceResponse response) throws PkiException {
        // These defaults are what buildErrorMessage receives when response is null.
        Integer httpCode = 0;
        String msg = null;
        Integer status = null;
        if (response != null) {
            httpCode = response.getHttpCode();
            status = response.getResponseResult().getStatus();
            msg = response.getResponseResult().getMsg();
        }
        // The null test comes first, so a missing reply short-circuits before the code and status
        // are compared.
        if (response == null || httpCode != HttpURLConnection.HTTP_OK || status != 0) {
            this.errorMessage = buildErrorMessage(httpCode, status, msg, -1);
            throw new PkiException("遇到错误：" + ErrorMessage.getErrorMsg(this.errorMessage));
        }
    }

    /**
     * Submits an SMS verification for an authorised user and returns the token the server issues
     * in a SendSmsCodeResult. fetchCertInfo calls it for a nonzero authUserId and refreshQrCode
     * for a positive one; both pass their account or identity string in the smsCode position.
     */
    private CloudKeyService.SendSmsCodeResult verifySmsLogin(String smsCode, Certificate certificate, int authUserId,
                                                             Handler handler) throws PkiException {
        //释放之前准备的错误信息
        this.errorMessage = null;
        //判断是否可以连接到服务器
        if (!isFingerprintSupported()) {
            this.errorMessage = ErrorMessage.genLocalErrorMessage(17);
            throw new PkiException("网络不可用");
        }
        CKServiceResponseAuthorizedUserSmsLoginVerify rsp = api.verifyAuthorizedUserSmsLogin(certificate, smsCode,
                authUserId, handler);
        checkResponse(rsp);
        CloudKeyService.SendSmsCodeResult result = new CloudKeyService.SendSmsCodeResult();
        result.userToken = rsp.getContents().getUserToken();
        return result;
    }

    /**
     * Finds an authorised user's status entry by id in the server list returned by listAuthUsers.
     * An id of 0 throws before anything else is done. The server list is searched only when the
     * repository has no user record for this id and certificate; otherwise found stays null and
     * the not-found exception is thrown. loginAccount calls this only after the same repository
     * lookup returned null, so on that path the list is always searched.
     */
    private CKServiceAuthUserStatus findAuthUser(int authUserId, Certificate certificate, Handler handler)
            throws PkiException {
        if (authUserId == 0) {
            throw new PkiException("指定用户非授权用户");
        }
        CKServiceAuthUserStatus found = null;
        //本地没有记录时才从服务器的授权用户列表中查找
        if (CloudKeyRepository.findUserInfoByCertificate(authUserId, certificate) == null) {
            Iterator<CKServiceAuthUserStatus> iterator = listAuthUsers(certificate, handler).iterator();
            while (iterator.hasNext()) {
                CKServiceAuthUserStatus status = iterator.next();
                // The first entry whose id equals authUserId is taken, and the loop stops at that
                // point.
                if (status.getId().intValue() == authUserId) {
                    found = status;
                    break;
                }
            }
        }
        if (found == null) {
            throw new PkiException("指定的授权用户未找到");
        }
        return found;
    }

    /**
     * Returns a user token obtained by SMS. authUserId 0 goes to the requestSmsCode overload that
     * takes the account string, with request type 0. Any other id goes to verifySmsLogin, which
     * receives account as its SMS code. A null token means the server answered without one: the
     * handler is sent an error message, local code -2 is stored and the method throws.
     */
    @Override
    public String fetchCertInfo(int authUserId, @NonNull String account, @NonNull Certificate cert, Handler handler)
            throws PkiException {
        String tmpToken;
        //释放之前准备的错误信息
        this.errorMessage = null;
        CloudKeyService.SendSmsCodeResult response;
        if (authUserId == 0) {
            response=requestSmsCode(account, cert, 0, handler);
        }else{
            response=verifySmsLogin(account,cert,authUserId,handler);
        }
        tmpToken = response.userToken;
        if (tmpToken == null) {
            //发送错误情况的消息
            MessageUtil.sendErrorMessage(handler, null);
            Log.e("cloudkey_debug", "Error Get QR With Send Sms data,Server Return Illegal value");
            //记录错误信息
            this.errorMessage = ErrorMessage.genLocalErrorMessage(-2);
            //抛出异常
            throw new PkiException("遇到错误：" + ErrorMessage.getErrorMsg(this.errorMessage));
        }
        return tmpToken;
    }

    /**
     * Downloads the seal picture for the user's stored token and returns the Base64 string exactly
     * as the server sent it, without decoding. When no valid token is stored it sets local code
     * -11 and returns null instead of throwing, so callers must check for null. exportCertificate
     * makes the same request but decodes the data and throws on a missing token.
     */
    @Override
    public String getCertData(int authUserId, Certificate certificate, Handler handler) throws PkiException {
        //判断是否可以连接到服务器
        if (!isFingerprintSupported()) {
            this.errorMessage = ErrorMessage.genLocalErrorMessage(17);
            throw new PkiException("网络不可用");
        }
        //根据用户信息获取usertoken
        String usertoken = getCertSerial(authUserId, certificate);
        if (usertoken == null) {
            this.errorMessage = new ErrorMessage();
            this.errorMessage.setLocalCode(-11);
            //返回错误数据
            return null;
        }
        CKServiceResponseSealDownload rsp = api.downloadSeal(usertoken, handler);
        checkResponse(rsp);
        return rsp.getContents().getPicBase64();
    }

    /**
     * Polls the QR status endpoint with userToken until the verify status is anything other than
     * 1, or until about two minutes have passed. A failed reply throws at once. A status-1 reply
     * sleeps three seconds and loops while less than 120000 ms have passed since polling began,
     * which allows roughly 40 rounds. On timeout response stays null and the final check throws
     * with local code -7. A finished reply without a user token also throws with -7.
     */
    private CloudKeyService.PollingResult startPollingQr(String userToken, Handler handler) throws InterruptedException,PkiException {
        //判断是否可以连接到服务器
        if(!isFingerprintSupported()){
            this.errorMessage=ErrorMessage.genLocalErrorMessage(17);
            throw new PkiException("网络不可用");
        }
        CloudKeyService.PollingResult result=new CloudKeyService.PollingResult();
        CKServiceResponseApiQRCodeStatus response = null;
        this.errorMessage = null;
        Integer httpCode = 0;
        String msg = null;
        // The start time is taken before the first request, so the time spent in requests also
        // counts toward the timeout.
        Date preStamp = new Date();
        Integer status = null;
        while (true) {
            CKServiceResponseApiQRCodeStatus tmpResponse = api.getQrCodeStatus(userToken, handler);
            if (tmpResponse != null) {
                httpCode = tmpResponse.getHttpCode();
                status = tmpResponse.getResponseResult().getStatus();
                msg = tmpResponse.getResponseResult().getMsg();
            }
            if (tmpResponse == null || httpCode != HttpURLConnection.HTTP_OK || status != 0) {
                this.errorMessage = buildErrorMessage(httpCode, status, msg, -1);
                throw new PkiException("遇到错误情况" + ErrorMessage.getErrorMsg(this.errorMessage));
            }
            // Verify status 1 means still pending. Any other value, negative ones included, ends
            // the loop and is returned for the caller to judge; readSmsCode and hasPendingTask
            // treat values below zero as failure.
            if (tmpResponse.getContents().getVerifyStatus()== 1) {
                //网络请求的空白时间
                Thread.sleep(3000);
                Date curStamp = new Date();
                // 120 seconds converted to milliseconds, that is 120000.
                long timeOutMillSec = TimeUnit.MILLISECONDS.convert(120, TimeUnit.SECONDS);
                // Example: if the first request ran at time t and a pending reply arrives with 118
                // s elapsed, the loop continues; with 121 s elapsed it breaks with response still
                // null.
                if ((curStamp.getTime() - preStamp.getTime()) < timeOutMillSec) {
                    continue;
                }
                //超时后不采用仍在等待中的结果
                break;
            } else {
                response = tmpResponse;
                break;
            }
        }
        // Reached both after a timeout (response is null) and after a finished status. An empty
        // token is rejected even when the status is final. httpCode, status and msg hold the
        // values from the last reply, so the error reflects that reply.
        if (response == null || TextUtils.isEmpty(response.getContents().getUserToken())) {
            this.errorMessage = buildErrorMessage(httpCode, status, msg, -7);
            throw new PkiException("遇到错误情况" + ErrorMessage.getErrorMsg(this.errorMessage));
        }
        result.userToken=response.getContents().getUserToken();
        result.verifystatus=response.getContents().getVerifyStatus();
        result.errorMsg=response.getContents().getErrorMsg();
        return result;
    }

    /**
     * Requests a device-binding QR code with a bind token and copies its image, expiry date and
     * identity into a new CKServiceQR. createQrCode and refreshQrCode then pass that identity to
     * authorizeWithPin to record it locally.
     */
    private CKServiceQR bindQrGen(String userToken, Handler handler)throws PkiException{
        if(!isFingerprintSupported()){
            this.errorMessage= ErrorMessage.genLocalErrorMessage(17);
            throw new PkiException("网络不可用");
        }
        //请求获取设备绑定信息
        CKServiceResponseApiBindDeviceQrcode rsp=api.bindDeviceQrcode(userToken,handler);
        checkResponse(rsp);
        CKServiceQR retValue=new CKServiceQR();
        retValue.setQrCodeBase64(rsp.getContents().getQrCodeBase64());
        retValue.setQrCodeExpireDate(rsp.getContents().getQrCodeExpireDate());
        retValue.setQrCodeIdentity(rsp.getContents().getQrCodeIdentity());
        return retValue;
    }

    /**
     * Creates the shared instance on first use. It then checks the repository database on every
     * call, not only the first, and opens it when it is not initialised. Any failure to open is
     * printed and swallowed, so the instance is still returned and store is still reassigned even
     * if the database could not be opened.
     */
    public static CloudKeyService getInstance() {
        if (instance == null) {
            instance = new DeviceCloudKeyService2();
        }
        //生成数据库写入对象
        if (!CloudKeyRepository.isInitialized()) {
            try {
                CloudKeyRepository.openDatabase();
            } catch (NoClassDefFoundError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        instance.store = CloudKeyRepository.getInstance();
        return instance;
    }

    /**
     * Stores a bound authentication type and secret on the local user record for this user and
     * certificate, and makes that record the key's preferred user. The record is looked up before
     * the secret is checked, but either failure throws before anything is written. It returns the
     * repository's update result for the user record.
     */
    @Override
    public int authorizeWithSecret(int authUserId, int authType, @NonNull String secretContext, @NonNull Certificate certificate) throws PkiException {
        TBCloudKeyUserInfo userInfo = CloudKeyRepository.findUserInfoByCertificate(authUserId, certificate);
        if (TextUtils.isEmpty(secretContext)) {
            throw new PkiException("参数错误");
        }
        //主要用来判断记录是否存在于数据库
        if (userInfo == null) {
            throw new PkiException("为找到相应的云密钥用户信息");
        }
        userInfo.setBoundbittype(authType);
        userInfo.setBoundid(secretContext);
        // getPinRetryCount, as written below, sets the key row's preferenceuserinfoid to this
        // record's id, so the key row is updated before the user record is saved.
        getPinRetryCount(userInfo.getId(), certificate);
        int modelCode = CloudKeyRepository.updateUserInfo(userInfo);
        return modelCode;
    }

    /**
     * Saves a preferred authentication type on the user record for this user and certificate
     * through the repository and returns the repository's result. When no record exists it returns
     * 0 without writing anything, so a result of 0 can also mean the user record is missing.
     */
    @Override
    public int checkStatus(int authUserId, int authType, @NonNull Certificate certificate) {
        TBCloudKeyUserInfo userInfo = CloudKeyRepository.findUserInfoByCertificate(authUserId, certificate);
        if (userInfo == null) {
            return 0;
        }
        int userId = userInfo.getId();
        int retValue = CloudKeyRepository.setPreferAuthType(userId, authType);
        return retValue;
    }

    /**
     * Creates or updates the local user record that links authUserId and userName to this
     * certificate, and returns that record's database id. A new record is attached to the
     * certificate's cert row with cloud-key id 0. An existing record is updated only when userName
     * is non-empty; with an empty name the existing object goes through insertUserInfo instead.
     */
    @Override
    public int bindAccount(int authUserId, String userName, Certificate certificate) throws PkiException {
        CloudKeyRepository repo = CloudKeyRepository.getInstance();
        // 获取特定的userinfo信息
        TBCloudKeyUserInfo targetUserInfo = CloudKeyRepository.findUserInfoByCertificate(authUserId, certificate);
        TBCloudKeyUserInfo insertedRecord = targetUserInfo;
        //如果没有userinfo
        if (targetUserInfo == null) {
            // 直接新增
            targetUserInfo = new TBCloudKeyUserInfo();
            // Requires a cert row for the certificate, because the new record takes that row's id.
            TBCloudKeyCert cert = CloudKeyRepository.findCertByCertificate(certificate);
            targetUserInfo.setCertid(cert.getId());
            targetUserInfo.setCloudkeyid(0);
        }
        targetUserInfo.username=userName;
        targetUserInfo.authuserid=authUserId;
        // insertedRecord is non-null only if a record existed before, so this chooses update for
        // an existing record with a name and insert in every other case.
        if (insertedRecord != null && !TextUtils.isEmpty(userName)) {
            repo.updateUserInfo(targetUserInfo);
        } else {
            insertedRecord = repo.insertUserInfo(targetUserInfo);
        }
        // Only the insert path can leave this null; on the update path the existing record's id is
        // returned whatever the update wrote.
        if (insertedRecord == null) {
            throw new PkiException("创建新UserInfo记录时发生错误情况");
        }
        return insertedRecord.getId();
    }

    /**
     * Starts a binding login and returns the minimum SMS regeneration cycle from the server, or
     * -1. A non-positive id goes through requestQrLogin with arguments 2 and 1, a positive id
     * through preLoginSms with request type 1. An error stored by the login step, or a missing or
     * negative cycle, sends an error message to the handler and returns -1 instead of throwing.
     * Example: a cycle of 60 returns 60, and a cycle of -5 returns -1.
     */
    @Override
    public int bindAccountAsync(int authUserId, @NonNull String account, @NonNull Certificate certificate, Handler handler) throws PkiException {
        int verifyCodeSentTime = -1;
        CloudKeyService.PreLoginResult loginResult;
        //执行绑定设备信息
        if(authUserId<=0){
            loginResult=requestQrLogin(certificate,account,handler, 2, 1);
        }else{
            loginResult=preLoginSms(certificate,authUserId,1,account,
                    handler);
        }
        // On the preLoginSms path errorMessage was cleared at entry, so a value here comes from
        // this login rather than an earlier call.
        if(super.getErrorMessage()!=null){
            //发送错误情况的消息
            MessageUtil.sendErrorMessage(handler, super.getErrorMessage());
            //返回错误数据
            verifyCodeSentTime=-1;
        }else if(loginResult.smsCodeGenMinCycle==null||loginResult.smsCodeGenMinCycle.intValue()<0){
            //发送错误情况的消息
            MessageUtil.sendErrorMessage(handler, null);
            Log.e("cloudkey_debug", "error Get QR For Binding Device return Illegal value");
            //返回错误数据
            verifyCodeSentTime=-1;
        }else{
            verifyCodeSentTime=loginResult.smsCodeGenMinCycle;
        }
        return verifyCodeSentTime;
    }

    /**
     * Returns the Integer contents from one of two endpoints: decryptPkiBatch for an id of 0 or
     * below, and the authorised user's surplus-number query for a positive id. Both branches
     * repeat the checkResponse tests inline, so a bad reply throws with local code -1. Null
     * contents do not throw: local code -2 is stored and null is returned, so the caller has to
     * check both the result and the error.
     */
    @Override
    public Integer queryCount(int authUserId, @NonNull Certificate certificate, Handler handler) throws PkiException {
        Integer retValue = null;
        if(authUserId<=0){
            if(!isFingerprintSupported()){
                this.errorMessage= ErrorMessage.genLocalErrorMessage(17);
                throw new PkiException("网络不可用");
            }
            CKServiceResponsePkiDecryptBatch rsp = api.decryptPkiBatch(certificate, handler);
            Integer httpCode = 0;
            String msg = null;
            Integer status = null;
            if (rsp != null) {
                httpCode = rsp.getHttpCode();
                status = rsp.getResponseResult().getStatus();
                msg = rsp.getResponseResult().getMsg();
            }
            if (rsp == null || httpCode != HttpURLConnection.HTTP_OK || status != 0) {
                this.errorMessage = buildErrorMessage(httpCode, status, msg, -1);
                throw new PkiException("遇到错误：" + ErrorMessage.getErrorMsg(this.errorMessage));
            }
            retValue = rsp.getContents();
            if (retValue == null) {
                this.errorMessage = buildErrorMessage(httpCode, status, msg, -2);
            }
        }else{
            if(!isFingerprintSupported()){
                this.errorMessage= ErrorMessage.genLocalErrorMessage(17);
                throw new PkiException("网络不可用");
            }
            CKServiceResponseAuthorizedUserGetSurplusNum rsp = api.getAuthorizedUserSurplusNum(authUserId, handler);
            Integer httpCode = 0;
            String msg = null;
            Integer status = null;
            if (rsp != null) {
                httpCode = rsp.getHttpCode();
                status = rsp.getResponseResult().getStatus();
                msg = rsp.getResponseResult().getMsg();
            }
            if (rsp == null || httpCode != HttpURLConnection.HTTP_OK || status != 0) {
                this.errorMessage = buildErrorMessage(httpCode, status, msg, -1);
                throw new PkiException("遇到错误：" + ErrorMessage.getErrorMsg(this.errorMessage));
            }
            retValue = rsp.getContents();
            if (retValue == null) {
                this.errorMessage = buildErrorMessage(httpCode, status, msg, -2);
            }
        }
        return retValue;
    }

    /**
     * Returns the certificate's registration-type bit value from the server, or null. A null
     * certificate stores local code 22 and returns null without any request, but only after the
     * network gate, so when offline it throws even for a null certificate. listAuthTypes makes the
     * same request and splits the bits into an array.
     */
    @Override
    public Integer queryVersion(Certificate certificate, Handler handler) throws PkiException{
        Integer retValue=null;
        //判断是否可以连接到服务器
        if(!isFingerprintSupported()){
            this.errorMessage= ErrorMessage.genLocalErrorMessage(17);
            throw new PkiException("网络不可用");
        }
        //合理性判断
        if(certificate==null){
            this.errorMessage= ErrorMessage.genLocalErrorMessage(22);
            return retValue;
        }
        CKServiceResponseApiUserDeviceRegistTypeBitValue rsp = api.getUserDeviceRegistTypeBitValue(certificate,handler);
        checkResponse(rsp);
        //记录位标识信息
        retValue = rsp.getContents().getRegistTypeBitValue();
        return retValue==null?null:retValue;
    }

    /**
     * Decodes devBeSign as Base64 DER certificate data and returns the pwdbuff stored on the user
     * record whose authorised id is accountType. The temporary Certificate is freed right after
     * both lookups and before the missing-record checks, so it is released on both exception
     * paths. A failure inside the Certificate constructor throws before any lookup.
     */
    @Override
    public String loadUserToken(int accountType, String devBeSign) throws PkiException {
        byte[] certData=android.util.Base64.decode(devBeSign,android.util.Base64.NO_WRAP);
        Certificate cert=new Certificate(certData);
        TBCloudKeyCert tmpRecord=CloudKeyRepository.findCertByCertificate(cert);
        TBCloudKeyUserInfo userInfoRecord=CloudKeyRepository.findUserInfoByCertificate(accountType, cert);
        cert.free();
        if(tmpRecord==null) {
            throw new PkiException("证书未找到");
        }
        if(userInfoRecord==null){
            throw new PkiException("用户信息未找到");
        }
        return userInfoRecord.getPwdbuff();
    }

    /**
     * Sends the user name, encrypted PIN and encrypted hash with a supplied token to
     * loginWithIdentityFaceData and returns the new user token. The user type sent is 0 for an
     * authUserId of 0 or below and 1 otherwise; for example authUserId 5 sends 1 and authUserId 0
     * sends 0.
     */
    @Override
    public String signData(int authUserId, String userName, String pinAfterEncrypted, String hashAfterEncrypted, String userToken, Certificate certificate, Handler handler) throws PkiException {
        if(!isFingerprintSupported()){
            this.errorMessage= ErrorMessage.genLocalErrorMessage(17);
            throw new PkiException("网络不可用");
        }
        int userType=authUserId<=0?0:1;
        CKServiceResponseApiIdentityFaceDataLogin rsp=api.loginWithIdentityFaceData(userName,
                pinAfterEncrypted,hashAfterEncrypted,certificate,authUserId,userType,userToken,handler);
        checkResponse(rsp);
        return rsp.getContents().getUserToken();
    }

    /**
     * Encodes indata as Base64 without line breaks and sends it to loginWithIdentityFace with the
     * key uid, bind id, bound signature and pwdbuff; the return value is the user token from the
     * reply. No token is read from the repository here, so everything the request needs comes from
     * the arguments.
     */
    @Override
    public String encryptData(String cloudKeyUid, String bindId, String boudBySign, String pwdbuff, byte[] indata, Handler handler) throws PkiException {
        String retValue = null;
        //检测网络状态
        if (!isFingerprintSupported()) {
            this.errorMessage = ErrorMessage.genLocalErrorMessage(17);
            throw new PkiException("网络不可用");
        }
        String sign = Base64.encodeToString(indata, Base64.NO_WRAP);
        CKServiceResponseApiIdentityFaceLogin rsp = api.loginWithIdentityFace(cloudKeyUid, sign, bindId, boudBySign, pwdbuff, handler);
        checkResponse(rsp);
        retValue = rsp.getContents().getUserToken();
        return retValue;
    }

    /**
     * Asks the server for a logout token for the certificate and key string and returns it. When
     * the network gate fails, the exception text includes the error description rather than the
     * short network message most methods use.
     */
    @Override
    public String getQrCode(Certificate certificate, String key) throws PkiException {
        String result = null;
        if (!isFingerprintSupported()) {
            this.errorMessage = ErrorMessage.genLocalErrorMessage(17);
            throw new PkiException("遇到错误：" + ErrorMessage.getErrorMsg(this.errorMessage));
        }
        CKServiceResponseApiLogoutToken rsp = api.requestLogoutToken(certificate, key);
        checkResponse(rsp);
        result = rsp.getContents().getLogoutToken();
        return result;
    }

    /**
     * Changes the state of every authorised user in authUserIdList in one batch call and returns
     * an empty string on success. The token sent belongs to the key's preferred user, found
     * through getRemainingCount, and not to any user in the list. When no valid token is stored it
     * sets local code -11 and returns null without throwing.
     */
    @Override
    public String requestSmsCode(Certificate certificate, List<Integer> authUserIdList, int requestType, Handler handler) throws PkiException {
        String tmpToken;
        //判断是否可以连接到服务器
        if (!isFingerprintSupported()) {
            this.errorMessage = ErrorMessage.genLocalErrorMessage(17);
            throw new PkiException("网络不可用");
        }
        //根据用户信息获取usertoken
        int remainTimes=getRemainingCount(certificate);
        String usertoken=getCertSerial(remainTimes, certificate);
        if(usertoken==null){
            this.errorMessage=new ErrorMessage();
            this.errorMessage.setLocalCode(-11);
            //返回错误数据
            return null;
        }
        CKServiceCert cloudKeyCert=new CKServiceCert(certificate);
        CKServiceResponse rsp = api.changeAuthUserStateBatch(usertoken,authUserIdList,requestType,handler);
        checkResponse(rsp);
        tmpToken = "";
        return tmpToken;
    }

    /**
     * Fetches the server's authorised-user list and returns its rows. The request carries the
     * preferred user's token, the certificate wrapped in CKServiceCert, the given authUserId and
     * the fixed value 99. errorMessage is cleared first; a missing token sets local code -11 and
     * returns null.
     */
    @Override
    public List<CKServiceAuthUserStatus> listAuthUserStatus(Certificate certificate, int authUserId) throws PkiException {
        List<CKServiceAuthUserStatus> retValue = null;
        //重置错误消息
        this.errorMessage = null;
        //判断是否可以连接到服务器
        if (!isFingerprintSupported()) {
            this.errorMessage = ErrorMessage.genLocalErrorMessage(17);
            throw new PkiException("网络不可用");
        }
        int remainTimes = getRemainingCount(certificate);
        String cloudKeyId = getCertSerial(remainTimes, certificate);
        if (cloudKeyId == null) {
            this.errorMessage = new ErrorMessage();
            this.errorMessage.setLocalCode(-11);
            //返回错误数据
            return retValue;
        }
        CKServiceCert cloudKeyCert = new CKServiceCert(certificate);
        CKServiceResponseAuthorizedUserList rsp = api.listAuthorizedUsers(cloudKeyId, cloudKeyCert,authUserId, new Integer(99));
        checkResponse(rsp);
        retValue = rsp.getContents().getRows();
        return retValue;
    }

    /**
     * Sends the extension data for an authorised user with the preferred user's token and returns
     * the updated status entry from the reply.
     */
    @Override
    public CKServiceAuthUserStatus updateAuthUser(Certificate certificate, CKServiceAuthUserInfoExtend extend, Handler handler) throws PkiException {
        CKServiceAuthUserStatus retValue = null;
        //判断是否可以连接到服务器
        if (!isFingerprintSupported()) {
            this.errorMessage = ErrorMessage.genLocalErrorMessage(17);
            throw new PkiException("网络不可用");
        }
        int authUserid = getRemainingCount(certificate);
        String usertoken = getCertSerial(authUserid, certificate);
        CKServiceResponseAuthorizedUserExtend rsp = api.extendAuthorizedUser(usertoken, extend, handler);
        checkResponse(rsp);
        retValue = rsp.getContents();
        return retValue;
    }

    /**
     * Builds a CloudKeyAccount only from local data: the key row for the certificate, the key's
     * preferred user record, and the certificate's DER encoding in Base64. It still passes the
     * network gate first, so when offline it throws before any lookup. A missing key row or
     * preferred record throws.
     */
    @Override
    public CloudKeyAccount getCloudKeyAccount(Certificate certificate) throws PkiException {
        CloudKeyAccount retValue = null;
        //判断是否可以连接到服务器
        if (!isFingerprintSupported()) {
            this.errorMessage = ErrorMessage.genLocalErrorMessage(17);
            throw new PkiException("网络不可用");
        }
        //获取特定证书的云密钥帐号
        CloudKeyRepository repo = CloudKeyRepository.getInstance();
        TBCloudKey cloudKey = CloudKeyRepository.findKeyByCertificate(certificate);
        if (cloudKey == null) {
            throw new PkiException("未找到云密钥");
        }
        TBCloudKeyUserInfo userInfoModel=CloudKeyRepository.findUserInfoById(cloudKey.preferenceuserinfoid);
        if(userInfoModel==null){
            throw new PkiException("未找到用户信息");
        }
        //构造返回值
        retValue = new CloudKeyAccount();
        retValue.setCloudKeyUID(cloudKey.account);
        retValue.setAuthUserId(userInfoModel.getAuthuserid());
        retValue.setName(userInfoModel.getUsername());
        retValue.setBoundDeviceID(userInfoModel.getBoundid());
        retValue.setHasBoundModel(userInfoModel.getBoundbittype());
        retValue.setPreferAuthType(userInfoModel.getPreferauthtype());
        retValue.setCertBase64(Base64.encodeToString(certificate.derEncode(),Base64.NO_WRAP));
        return retValue;
    }

    /**
     * Prepares a login session. It reads the preferred account, asks the server which login types
     * are registered for that user, requests a login QR code with that bit value in
     * getQrCodeInfo's authUserId position, and parses the decoded QR image into a CloudKeyQRV2.
     * When parsing succeeds, initDevice is called with the QR's q, l and u values. The result
     * store holds the parsed QR, possibly null, under key 0 and the bind status under key 1.
     * getQrCodeInfo also saves the QR identity on the key row.
     */
    @Override
    public TypedValueStore createSession(Context context, Certificate certificate, Handler handler) throws JSONException, PkiException {
        //判断是否可以连接到服务器
        if (!isFingerprintSupported()) {
            this.errorMessage = ErrorMessage.genLocalErrorMessage(17);
            throw new PkiException("网络不可用");
        }
        TypedValueStore retValue= new TypedValueStore();
        //判断是否可以连接到服务器
        if (!isFingerprintSupported()) {
            this.errorMessage = ErrorMessage.genLocalErrorMessage(17);
            throw new PkiException("网络不可用");
        }
        CloudKeyAccount cloudKeyAccount = getCloudKeyAccount(certificate);
        //判断是否可以连接到服务器
        if (!isFingerprintSupported()) {
            this.errorMessage = ErrorMessage.genLocalErrorMessage(17);
            throw new PkiException("网络不可用");
        }
        int userId = cloudKeyAccount.getAuthUserId();
        // Authorised users, meaning ids above 0, get login type 1 and all others 0; for example id
        // 3 gives 1 and id 0 gives 0.
        int loginType = (userId > 0) ? 1 : 0;
        CKServiceResponseApiUserRegistLoginTypeBitValue qrResponse = api.getUserRegistLoginTypeBitValue(loginType, userId, certificate);
        checkResponse(qrResponse);
        //从网络获取二维码信息
        String qrb64 = getQrCodeInfo(qrResponse.getContents().getLoginTypeBitValue(), certificate, handler).getQrCodeBase64();
        CloudKeyQRV2 qrModel15 = CloudKeyQRV2.parseQRImgData(Base64.decode(qrb64, Base64.NO_WRAP));
        if (qrModel15 != null) {
            Log.e("abc", "qrdata={q:" + qrModel15.getQ()+",l:" + qrModel15.getL()+",u:" + qrModel15.getU()+"}");
        }
        // Only the failure of this call matters: its return value is discarded, and any exception
        // is rethrown as PkiException with the original message, before initDevice runs.
        try {
            AppPrefs.getDeviceId();
        } catch (Exception ex) {
            ex.printStackTrace();
            //执行错误处理逻辑
            throw new PkiException("内部错误，错误信息：" + ex.getMessage());
        }
        //查询设备的绑定状态
        boolean bindStatus = qrModel15 != null ? initDevice(context, qrModel15.getQ(), qrModel15.getL(), qrModel15.getU(), handler) : false;
        retValue.put(0, qrModel15);
        retValue.put(1, bindStatus);
        return retValue;
    }

    /**
     * Stores newPassword as the user token on the user record found by the key's identity and
     * authUserId. It stamps last use with the current time and sets usertokenuse to 0. It works
     * like writeConfig but finds the key by identity instead of by certificate, and throws when
     * the key or user record is missing.
     */
    @Override
    public void setPassword(int authUserId, String identity, String newPassword) throws PkiException {
        // 查找云密钥帐号
        TBCloudKey cloudKey = CloudKeyRepository.findKeyByIdentity(identity);
        if (cloudKey == null) {
            throw new PkiException("未找到相应的云密钥信息");
        }
        // 获取特定的userinfo信息
        TBCloudKeyUserInfo targetUserInfo = CloudKeyRepository.findUserInfo(cloudKey.getCertid(), authUserId);
        if (targetUserInfo == null) {
            throw new PkiException("未找到相应的用户信息");
        }
        //更新实体对象的信息
        targetUserInfo.setUsertoken(newPassword);
        targetUserInfo.setLastuse(new Date());
        targetUserInfo.setUsertokenuse(0);
        //更新实体对象到数据库记录
        CloudKeyRepository.updateUserInfo(targetUserInfo);
    }

    /**
     * Confirms receipt of a push message for the configured push device UUID, sending the status
     * value and the certificate; a bad reply throws through checkResponse.
     */
    @Override
    public void setCertState(Integer certServiceStatus, Certificate cert) throws PkiException {
        //判断是否可以连接到服务器
        if (!isFingerprintSupported()) {
            this.errorMessage = ErrorMessage.genLocalErrorMessage(17);
            throw new PkiException("遇到错误：" + ErrorMessage.getErrorMsg(this.errorMessage));
        }
        String deviceUUID = BelrerixCloudKeyConfiguration.getCustomerConfig().getPushMsgDeviceUuid();
        CKServiceResponse response = api.confirmPushMsgReceive(deviceUUID, certServiceStatus, cert);
        checkResponse(response);
    }

    /**
     * Clears the saved pwdbuff on the user record for the given Base64 certificate and authUserId.
     * It fails silently: a certificate that cannot be parsed, a missing cert row or a missing user
     * record just returns. The temporary Certificate is freed as soon as the cert row is found,
     * because only the row's id is needed after that.
     */
    @Override
    public void setPreference(String base64Cert, int authUserId) {
        byte[] inBuffer = Base64.decode(base64Cert, Base64.NO_WRAP);
        //创建证书
        Certificate tempCert = null;
        try{
             tempCert = new Certificate(inBuffer);
        }catch (PkiException ex){
            ex.printStackTrace();
        }
        //根据证书查询证书的key绑定信息
        if (tempCert == null) {
            return;
        }
        TBCloudKeyCert certModel = CloudKeyRepository.findCertByCertificate(tempCert);
        tempCert.free();
        if (certModel == null) {
            return;
        }
        //根据证书信息查找用户信息
        TBCloudKeyUserInfo findModel = CloudKeyRepository.findUserInfo(certModel.getId(), authUserId);
        if (findModel == null) {
            return;
        }
        //清除已保存的密码
        findModel.setPwdbuff(null);
        CloudKeyRepository.updateUserInfo(findModel);
    }

    /**
     * Logs the given token and identity out on the server. An empty token is rejected before the
     * network gate, so that check does not depend on connectivity.
     */
    @Override
    public void saveUserInfo(String readToken, String identity) throws PkiException {
        //判断读取返回的参数包含的usertoken是否可用
        if (TextUtils.isEmpty(readToken)) {
            throw new PkiException("Token无效, 空Token");
        }
        //检测网络状态
        if (!isFingerprintSupported()) {
            this.errorMessage = ErrorMessage.genLocalErrorMessage(17);
            throw new PkiException("遇到错误：" + ErrorMessage.getErrorMsg(this.errorMessage));
        }
        CKServiceResponse response = api.logoutWithId(readToken, identity);
        checkResponse(response);
        return;
    }

    /**
     * Confirms a login push message by sending the configured device UUID, the message id, the
     * preferred user's token, the login status and the device info string.
     */
    @Override
    public void updateCertStatus(String messageId, Certificate certificate, int loginStatus, String devInfo) throws PkiException {
        //判断是否可以连接到服务器
        if (!isFingerprintSupported()) {
            this.errorMessage = ErrorMessage.genLocalErrorMessage(17);
            throw new PkiException("遇到错误：" + ErrorMessage.getErrorMsg(this.errorMessage));
        }
        //根据用户信息获取usertoken
        int remainTimes = getRemainingCount(certificate);
        String usertoken = getCertSerial(remainTimes, certificate);
        String deviceUUID = BelrerixCloudKeyConfiguration.getCustomerConfig().getPushMsgDeviceUuid();
        CKServiceResponse response = api.confirmPushMsgLogin(deviceUUID,
                messageId, usertoken, loginStatus, devInfo);
        checkResponse(response);
        return;
    }

    /**
     * Applies for a new authorised user with the preferred user's token, authPassword and the
     * applicant details; a bad reply throws through checkResponse.
     */
    @Override
    public void applyAuthUser(Certificate certificate, String authPassword,
                              CKServiceAuthUserInfoApply applyUserInfo, Handler handler)
                              throws PkiException {
        if (!isFingerprintSupported()) {
            this.errorMessage = ErrorMessage.genLocalErrorMessage(17);
            throw new PkiException("网络不可用");
        }
        //获取UserToken数据
        int remainTimes = getRemainingCount(certificate);
        String usertoken = getCertSerial(remainTimes, certificate);
        CKServiceResponse rsp = api.applyAuthorizedUser(usertoken, authPassword, applyUserInfo, handler);
        checkResponse(rsp);
    }

    /**
     * Reads the whole input stream into memory, computes Hash.computeHash with the constant 16384
     * and hex-encodes the digest, then sends the digest and the Base64 body to the PDF signing
     * endpoint with the seal id, procedure type, watermark, location flag and remark. The signed
     * PDF from the reply is decoded and written to ousData. It returns true on success and throws
     * on every failure. Neither stream is closed here, so the caller still owns both.
     */
    @Override
    public boolean processImageStream(int userId, int procedureType,boolean isLocational,
                                      String sealId, String remark, @NonNull InputStream inData,
                                      @NonNull OutputStream ousData, @NonNull Rect watermark,
                                      @NonNull Certificate certificate)
                                      throws PkiException, IOException{
        if(!isFingerprintSupported()) {
            this.errorMessage = ErrorMessage.genLocalErrorMessage(17);
            throw new PkiException("网络不可用");
        }
        //执行文件读取，并计算读取的数据的摘要结果和Base64结果
        ByteArrayOutputStream buffMgr = new ByteArrayOutputStream();
        byte[] block = new byte[1024];
        int finLen = -1;
        // Copies in 1024-byte blocks until read returns a count of zero or less; for example a
        // 2500-byte input takes reads of 1024, 1024 and 452.
        while((finLen = inData.read(block)) > 0) {
            buffMgr.write(block, 0, finLen);
        }
        byte[] inBuff = buffMgr.toByteArray();
        String inBuffHash = Hex.encode(false, Hash.computeHash(16384, inBuff));
        String inBuffBase64 = Base64.encodeToString(inBuff, Base64.NO_WRAP);
        // The token is looked up only after the whole stream has been read; without one it stores
        // local code -8 and throws.
        String userToken = getCertSerial(userId, certificate);
        if (userToken == null) {
            this.errorMessage = ErrorMessage.genLocalErrorMessage(-8);
            throw new PkiException("未取得可用的UserToken请先认证");
        }
        CKServiceResponsePDFSign rsp = api.signPdf(userToken, sealId, procedureType,
                watermark, inBuffHash, inBuffBase64, isLocational, remark);
        Integer httpCode = 0;
        Integer status = null;
        String msg = null;
        if (rsp != null) {
            httpCode = rsp.getHttpCode();
            status = rsp.getResponseResult().getStatus();
            msg = rsp.getResponseResult().getMsg();
        }
        // Besides the usual checks, a successful reply with no sealPdf also fails here with local
        // code -1, so ousData is never written with missing data.
        if (rsp == null || httpCode != HttpURLConnection.HTTP_OK || status != 0||rsp.getContents().getSealPdf()==null) {
            this.errorMessage = buildErrorMessage(httpCode, status, msg, -1);
            throw new PkiException("遇到错误：" + ErrorMessage.getErrorMsg(this.errorMessage));
        }
        String sealBase64 = rsp.getContents().getSealPdf();
        //转换数据格式
        byte[] sealData = Base64.decode(sealBase64, Base64.NO_WRAP);
        ousData.write(sealData);
        return true;
    }

    /**
     * Changes the PIN on the server using the stored valid token for userid, and throws with local
     * code -11 when none is stored. On success it reloads the preferred account through
     * getCloudKeyAccount and has PwdBuffManager save the password buffer for that account's
     * authorised user id, which need not equal userid. The other branch passes userid and the
     * certificate to super.resetState.
     */
    @Override
    public boolean verifyPin(int userid, String bindid, String encryptedPin, Certificate certificate, Handler handler)throws PkiException {
        if(!isFingerprintSupported()){
            this.errorMessage= ErrorMessage.genLocalErrorMessage(17);
            throw new PkiException("网络不可用");
        }
        //根据证书信息获取UserToken，没有获取到UserToken就返回错误
        CloudKeyRepository cloudKeyRepo=CloudKeyRepository.getInstance();
        String usertoken=cloudKeyRepo.getValidUserToken(userid,certificate);
        if(usertoken==null){
            //返回错误情况
            this.errorMessage=new ErrorMessage();
            this.errorMessage.setLocalCode(-11);
            throw new PkiException("没有可用的UserToken，请先完成认证");
        }
        CKServiceResponse rsp=api.changeUserPin(bindid, encryptedPin, usertoken, handler);
        checkResponse(rsp);
        boolean isSuccess=rsp.getResponseResult().getStatus()==0;
        if(isSuccess==true){
            CloudKeyAccount cloudKeyInfo=this.getCloudKeyAccount(certificate);
            PwdBuffManager.getInstance().savePwdByCert(cloudKeyInfo.getAuthUserId(),certificate);
        }else{
            super.resetState(userid,certificate);
        }
        return isSuccess;
    }

    /**
     * Writes field into pwdbuff on the user record for this user and certificate, and returns true
     * when the repository reports more than zero rows updated. A missing record throws.
     */
    @Override
    public boolean checkPassword(int authUserId, Certificate cert, String field) throws PkiException {
        boolean isSuccess=false;
        //查找用户信息
        TBCloudKeyUserInfo userInfo=CloudKeyRepository.findUserInfoByCertificate(authUserId, cert);
        if(userInfo==null){
            throw new PkiException("未找到相应的用户信息");
        }
        //更新实体对象的信息
        userInfo.setPwdbuff(field);
        isSuccess=CloudKeyRepository.updateUserInfo(userInfo)>0;
        return isSuccess;
    }

    /**
     * Encodes signData as Base64 and sends it as a one-element array to bindIdentityFace with the
     * key id, token and bound user signature; it returns true or throws.
     */
    @Override
    public boolean verifySignature(String userToken, String cloudKeyId, String bindUserSign, Handler handler, byte[] signData) throws PkiException {
        if(!isFingerprintSupported()){
            this.errorMessage= ErrorMessage.genLocalErrorMessage(17);
            throw new PkiException("网络不可用");
        }
        String signDataBase64=Base64.encodeToString(signData,Base64.NO_WRAP);
        CKServiceResponse result=api.bindIdentityFace(cloudKeyId,userToken,bindUserSign,handler, new String[]{signDataBase64});
        checkResponse(result);
        return true;
    }

    /**
     * First resolves the account through loginAccount, which may download certificates and create
     * local user records. It then sends fingerSigns to bindIdentityFaceData with that account's
     * authorised id and a user type of 0 for ids of 0 or below and 1 otherwise. It returns true or
     * throws.
     */
    @Override
    public  boolean checkCodes(final String cloudKeyId, String[] fingerSigns, String identity, Certificate certificate, Handler handler) throws PkiException {
        if(!isFingerprintSupported()) {
            this.errorMessage = ErrorMessage.genLocalErrorMessage(17);
            throw new PkiException("网络不可用");
        }
        CloudKeyAccount cloudKeyAccount=loginAccount(cloudKeyId,identity,handler);
        int authUserId=cloudKeyAccount.getAuthUserId();
        int userTypeLocal=authUserId<=0?0:1;
        CKServiceResponse rsp = api.bindIdentityFaceData(fingerSigns,cloudKeyId,certificate,authUserId,userTypeLocal,identity,handler);
        checkResponse(rsp);
        return true;
    }

    /**
     * Logs in and then signs. A non-positive id logs in through requestQrLogin with arguments 1
     * and 0, a positive id through preLoginPin with request type 0. The token is saved locally
     * with saveTokenForCertificate before encryptBytes runs; encryptBytes is given no token
     * argument. After login, failures send an error message to the handler and return null instead
     * of throwing; a failed save also stores local code -6 with extra text.
     */
    @Override
    public byte[] signBytes(int accountType, int authUserId, @NonNull String account,
                            @NonNull String inBuffBase64, @NonNull Certificate certificate,
                            Handler handler) throws PkiException {
        CloudKeyRepository repo = CloudKeyRepository.getInstance();
        CloudKeyService.PreLoginResult prelogReslt = null;
        if (authUserId <= 0) {
            prelogReslt = requestQrLogin(certificate, account, handler, 1, 0);
        } else {
            prelogReslt=preLoginPin(certificate, account,authUserId, 0, handler);
        }
        if(prelogReslt.userToken==null){
            //发送错误情况的消息
            MessageUtil.sendErrorMessage(handler, null);
            Log.e("cloudkey_debug", "Error Do Account And Pwd PreLogin for Sign,Server Return Illegal value");
            return null;
        }
        //将登陆信息与本地账号记录进行更新操作
        int userInfoId=saveTokenForCertificate(authUserId, prelogReslt.userToken, certificate);
        // saveTokenForCertificate returns a record id, so zero or a negative value is treated as a
        // failed save.
        if(userInfoId<=0){
            this.errorMessage=new ErrorMessage();
            this.errorMessage.setLocalCode(-6);
            this.errorMessage.localMsg = BelrerixCloudKeyConstant.getMsg(-6) + "更新UserToken失败";
            //发送错误情况的消息
            MessageUtil.sendErrorMessage(handler, this.errorMessage);
            return null;
        }
        byte[] signedData=encryptBytes(authUserId, accountType, inBuffBase64, certificate, handler);
        if(signedData==null){
            //发送错误情况的消息
            MessageUtil.sendErrorMessage(handler, null);
            Log.e("cloudkey_debug", "Error Do Account And Pwd PreLogin for Sign,Server Return Illegal value");
            return null;
        }
        //返回正确获取到的签名数据
        return signedData;
    }

    /**
     * Returns the DER bytes of the certificate stored for the first key row listed for personId,
     * or null when the account has no keys or that key's cert row is missing. loginAccount treats
     * null as the signal to sync certificates from the server.
     */
    @Override
    public byte[] readFile(String personId) throws PkiException {
        byte[] retValue=null;
        //找到本机上相应的证书信息
        CloudKeyRepository repo=CloudKeyRepository.getInstance();
        List<TBCloudKey> cloudKeyList=repo.listKeysByAccount(personId);
        if(cloudKeyList==null||cloudKeyList.isEmpty()){
            return retValue;
        }
        TBCloudKeyCert certRecord=repo.getCertById(cloudKeyList.get(0).certid);
        if(certRecord==null){
            return retValue;
        }
        retValue = Base64.decode(certRecord.getCertb64(), Base64.NO_WRAP);
        return retValue;
    }

    /**
     * Starts an unbinding login and returns the minimum SMS regeneration cycle. accountType 0 goes
     * through requestQrLogin with arguments 2 and 0; any other value is used as the authorised
     * user id for preLoginSms with request type 0. A null or negative cycle notifies the handler
     * and throws with the login result serialised as JSON, whereas bindAccountAsync returns -1 in
     * that case.
     */
    @Override
    public int unbindAccount(final int accountType, @NonNull final String svcPassword,
                             @NonNull final Certificate certificate, final Handler handler)
                             throws PkiException {
        int msgCycle = -1;
        CloudKeyService.PreLoginResult loginResult=null;
        if(accountType==0){
            loginResult = requestQrLogin(certificate, svcPassword, handler, 2, 0);
        }else{
            loginResult=preLoginSms(certificate,accountType, 0,
                                    svcPassword, handler);
        }
        if(loginResult.smsCodeGenMinCycle == null || loginResult.smsCodeGenMinCycle < 0){
            //发送错误情况的消息
            MessageUtil.sendErrorMessage(handler, null);
            //抛出错误情况
            throw new PkiException("遇到错误，响应数据错误，"+JsonUtil.toJsonObject(loginResult).toString());
        }
        msgCycle=loginResult.smsCodeGenMinCycle;
        return msgCycle;
    }

    /**
     * Returns the authorised-user id of the key's preferred user record for this certificate. Many
     * methods here use it to pick whose token to send. It throws when the key row or the preferred
     * record is missing, so it never returns the initial -1.
     */
    @Override
    public int getRemainingCount(final Certificate certificate) throws PkiException {
        int retValue = -1;
        TBCloudKey cloudKeyAccount = CloudKeyRepository.findKeyByCertificate(certificate);
        if(cloudKeyAccount == null){
            throw new PkiException("未找到相应的云密钥");
        }
        //通过TBCloudKey获取TBUserInfo
        TBCloudKeyUserInfo userInfoRcd = CloudKeyRepository.findUserInfoById(cloudKeyAccount.getPreferenceuserinfoid());
        if(userInfoRcd == null){
            throw new PkiException("未找到相应的用户信息");
        }
        retValue = userInfoRcd.getAuthuserid();
        return retValue;
    }

    /**
     * Uploads seal data: sends the Base64 input, the hash and certificateType with the user's
     * stored token, and returns an empty string on success. The local variable cloudKeyId holds
     * that user token. With no token it sets local code -11 and returns null without throwing.
     */
    @Override
    public String decryptData(int certificateType, int authUserId, String inBuffBase64,
    String hash, Certificate certificate, Handler handler)throws PkiException {
        if (!isFingerprintSupported()) {
            this.errorMessage = ErrorMessage.genLocalErrorMessage(17);
            throw new PkiException("网络不可用");
        }
        //根据用户信息获取usertoken
        String cloudKeyId=getCertSerial(authUserId,certificate);
        if(cloudKeyId==null){
            this.errorMessage=new ErrorMessage();
            this.errorMessage.setLocalCode(-11);
            //返回错误数据
            return null;
        }
        CKServiceResponse rsp = api.uploadSeal(cloudKeyId,inBuffBase64,hash,certificateType,handler);
        checkResponse(rsp);
        String tmpToken = "";
        return tmpToken;
    }

    /**
     * Waits for a QR login to finish through startPollingQr and returns the resulting token. A
     * negative verify status notifies the handler and throws. Timeouts and empty tokens already
     * throw inside startPollingQr, so any token returned here comes from a finished, non-negative
     * status.
     */
    @Override
    public String readSmsCode(String readToken, Handler handler) throws PkiException, InterruptedException {
        String result = null;
        CloudKeyService.PollingResult loginResult = startPollingQr(readToken, handler);
        if (loginResult.verifystatus < 0) {
            //发送错误情况的消息
            MessageUtil.sendErrorMessage(handler, null);
            Log.e("cloudkey_debug", "error Get QR For Binding Fingerprint return Illegal value");
            throw new PkiException("认证失败");
        }
        result = loginResult.userToken;
        return result;
    }

    /**
     * Queries the server for a software update with the signature, encrypted app id and random
     * value, and returns the whole response entity serialised to JSON rather than one field from
     * it.
     */
    @Override
    public String generateToken(@NonNull String signature, @NonNull String encryptedInAppId, @NonNull String random, Handler handler) throws PkiException {

        if(!isFingerprintSupported()){
            this.errorMessage= ErrorMessage.genLocalErrorMessage(17);
            throw new PkiException("网络不可用");
        }
        CKServiceResponseSoftwareUpdateQuery response=api.querySoftwareUpdate(signature
                ,encryptedInAppId,random,handler);
        checkResponse(response);
        //将响应实体转换为Json对象
        String tmpToken =  JsonUtil.toJsonObject(response).toString();
        return tmpToken;
    }

    /**
     * Creates a login QR code and saves its identity on the certificate's key row through
     * updateBufqrIdentity before returning it. A missing key row fails with local code -4, and a
     * write count of zero or less fails with -6; both copy the local message into serverMsg with
     * extra text. The QR already exists on the server when these local failures happen.
     */
    @Override
    public CKServiceQR getQrCodeInfo(int authUserId, Certificate certificate, Handler handler) throws PkiException{
        CKServiceQR retValue=null;
        //检测网络状态
        if(!isFingerprintSupported()){
            this.errorMessage= ErrorMessage.genLocalErrorMessage(17);
            throw new PkiException("网络不可用");
        }
        //执行二维码请求操作，获取二维码数据
        Integer httpCode = 0;
        String msg = null;
        Integer status = null;
        CKServiceResponseApiLoginQRCode rsp = api.createLoginQrCode(authUserId, certificate, handler);
        if (rsp != null) {
            httpCode = rsp.getHttpCode();
            status = rsp.getResponseResult().getStatus();
            msg = rsp.getResponseResult().getMsg();
        }
        if (rsp == null || httpCode != HttpURLConnection.HTTP_OK || status != 0) {
            this.errorMessage = buildErrorMessage(httpCode, status, msg, -1);
            throw new PkiException("发生错误：" + ErrorMessage.getErrorMsg(this.errorMessage));
        }
        //转换数据结构
        retValue=new CKServiceQR();
        retValue.setQrCodeBase64(rsp.getContents().getQrCodeBase64());
        retValue.setQrCodeExpireDate(rsp.getContents().getQrCodeExpireDate());
        retValue.setQrCodeIdentity(rsp.getContents().getQrCodeIdentity());
        //将二维码身份码写入本地
        TBCloudKey key = CloudKeyRepository.findKeyByCertificate(certificate);
        if (key == null) {
            this.errorMessage = buildErrorMessage(httpCode, status, msg, -4);
            this.errorMessage.serverMsg = this.errorMessage.localMsg + "，未能找到云密钥记录";
            throw new PkiException("发生错误：" + ErrorMessage.getErrorMsg(this.errorMessage));
        }
        int modeCount = CloudKeyRepository.updateBufqrIdentity(key.getId(), retValue.getQrCodeIdentity());
        if (modeCount <= 0) {
            this.errorMessage = buildErrorMessage(httpCode, status, msg, -6);
            this.errorMessage.serverMsg = this.errorMessage.localMsg + ",更新QrIdentity数据失败";
            throw new PkiException("发生错误：" + ErrorMessage.getErrorMsg(this.errorMessage));
        }
        return retValue;
    }

    /**
     * Resolves the account behind a key id and identity. It fetches the user info, reads the
     * certificate stored locally for the returned uid, and syncs certificates from the server once
     * if none is found. It then makes sure a local user record exists, creating one through
     * findAuthUser and bindAccount if needed, and copies the name, bound id, bound types,
     * certificate and preferred auth type from that record. The temporary Certificate is freed in
     * finally on every path once it has been created.
     */
    @Override
    public CloudKeyAccount loginAccount(String cloudKeyId, String identity, Handler handler) throws PkiException {
        CloudKeyAccount retValue = null;
        if (!isFingerprintSupported()) {
            this.errorMessage = ErrorMessage.genLocalErrorMessage(17);
            throw new PkiException("网络不可用");
        }
        CKServiceResponseApiUserInfoGet rsp = api.getUserInfo(cloudKeyId, identity, handler);
        Integer httpCode = 0;
        String msg = null;
        Integer status = null;
        if (rsp != null) {
            httpCode = rsp.getHttpCode();
            status = rsp.getResponseResult().getStatus();
            msg = rsp.getResponseResult().getMsg();
        }
        if (rsp == null || httpCode != HttpURLConnection.HTTP_OK || status != 0) {
            this.errorMessage = buildErrorMessage(httpCode, status, msg, -1);
            throw new PkiException("遇到错误：" + ErrorMessage.getErrorMsg(this.errorMessage));
        }
        //获取到用户信息
        Certificate certificate = null;
        try{
            retValue = new CloudKeyAccount();
            // For example user type 1 with authorised id 7 gives 7, while user type 0 gives 0
            // whatever id the server sent.
            retValue.setAuthUserId(rsp.getContents().getUserType() != 0 ? rsp.getContents().getAuthorizedUserId() : 0);
            retValue.setCloudKeyUID(rsp.getContents().getUid());
            //读取特定的云密钥对应的二进制信息
            byte[] certData = readFile(retValue.getCloudKeyUID());
            if (certData == null) {
                //执行证书同步操作，之后在获取证书数据
                super.syncAccountCertificates(retValue.getCloudKeyUID(), handler);
                certData = readFile(retValue.getCloudKeyUID());
            }
            //记录返回错误情况
            if (certData == null) {
                throw new PkiException("未能下载证书信息");
            }
            certificate = new Certificate(certData);
            TBCloudKeyUserInfo userInfoRecord = CloudKeyRepository.findUserInfoByCertificate(retValue.getAuthUserId(), certificate);
            if (userInfoRecord == null) {
                CKServiceAuthUserStatus authUserInfo = findAuthUser(retValue.getAuthUserId(), certificate, handler);
                // bindAccount returns the record's database id, and that id is used below to read
                // the new record back.
                int modeCount = bindAccount(authUserInfo.getId().intValue(), authUserInfo.getName(), certificate);
                if(modeCount <= 0){
                    throw new PkiException("未能更新UserInfo信息");
                }
                userInfoRecord = CloudKeyRepository.findUserInfoById(modeCount);
                retValue.setName(userInfoRecord.getUsername());
                retValue.setBoundDeviceID(userInfoRecord.getBoundid());
                retValue.setHasBoundModel(userInfoRecord.getBoundbittype());
                retValue.setCertBase64(Base64.encodeToString(certData, Base64.NO_WRAP));
            } else {
                retValue.setName(userInfoRecord.getUsername());
                retValue.setBoundDeviceID(userInfoRecord.getBoundid());
                retValue.setHasBoundModel(userInfoRecord.getBoundbittype());
                retValue.setCertBase64(Base64.encodeToString(certData, Base64.NO_WRAP));
            }
            retValue.setPreferAuthType(userInfoRecord.getPreferauthtype());
        } finally {
            if (certificate != null) {
                certificate.free();
            }
        }
        return retValue;
    }

    /**
     * Requests an electronic-sign random value for identity with the user's stored token. The
     * result store holds tbs under key 0, the signature under 1, the cloud-key user id under 2 and
     * the user type under 3. Without a token it sets local code -11 and throws.
     */
    @Override
    public TypedValueStore openSession(int authUserId, String identity, Certificate certificate) throws PkiException {

        TypedValueStore retValue= null;
        if (!isFingerprintSupported()) {
            this.errorMessage = ErrorMessage.genLocalErrorMessage(17);
            throw new PkiException("网络不可用");
        }
        //根据证书信息获取UserToken，没有获取到UserToken就返回错误
        String usertoken = getCertSerial(authUserId, certificate);
        if (usertoken == null) {
            this.errorMessage = new ErrorMessage();
            this.errorMessage.setLocalCode(-11);
            throw new PkiException("未取得可用的UserToken请先认证");
        }
        CKServiceResponseApiEleSignRandom rsp = api.eleSignRandom(usertoken, identity);
        checkResponse(rsp);
        retValue = new TypedValueStore();
        retValue.put(0, rsp.getContents().getTbs());
        retValue.put(1, rsp.getContents().getSignature());
        retValue.put(2, rsp.getContents().getCloudKeyUserId());
        retValue.put(3, rsp.getContents().getUserType());
        return retValue;
    }

    /**
     * Returns 1 when the local record has a bound id and the server's registered login-type bits
     * include 16, 32 or 64 according to BitFlags.hasFlag, and returns 0 otherwise. An empty bound
     * id returns 0 without any request. A missing record throws.
     */
    @Override
    public Integer getStatusCode(int authUserId, Certificate certificate) throws PkiException{
        Integer retValue=null;
        //判断网络连接是否可用
        if (!isFingerprintSupported()) {
            this.errorMessage = ErrorMessage.genLocalErrorMessage(17);
            throw new PkiException("网络不可用");
        }
        // Any nonzero id, negative ones included, selects login type 1 here, whereas createSession
        // uses a test of greater than zero.
        int loginType = authUserId != 0 ? 1 : 0;
        TBCloudKeyUserInfo userInfoRecord = CloudKeyRepository.findUserInfoByCertificate(authUserId, certificate);
        if (userInfoRecord == null) {
            throw new PkiException("未能找到匹配的用户信息");
        }
        //判断是否存在绑定密码
        if (TextUtils.isEmpty(userInfoRecord.getBoundid())) {
            //返回认证结果，没有绑定过信息
            retValue=0;
            return retValue;
        }
        CKServiceResponseApiUserRegistLoginTypeBitValue rsp = api.getUserRegistLoginTypeBitValue(loginType,authUserId,certificate);
        checkResponse(rsp);
        int loginTypeBitValue = rsp.getContents().getLoginTypeBitValue();
        boolean hasAuthResult = BitFlags.hasFlag(loginTypeBitValue, 16) ||
                BitFlags.hasFlag(loginTypeBitValue, 32) ||
                BitFlags.hasFlag(loginTypeBitValue, 64);
        retValue = hasAuthResult?1:0;
        return retValue;
    }

    /**
     * Returns the version field of the server's system info reply.
     */
    @Override
    public String getDeviceId() throws PkiException {
        String deviceIdentity=null;
        //检查当前的环境是否支持网络连接
        if(!isFingerprintSupported()){
            this.errorMessage= ErrorMessage.genLocalErrorMessage(17);
            throw new PkiException("网络不可用");
        }
        CKServiceResponseApiSysInfo rsp=api.getSysInfo();
        checkResponse(rsp);
        deviceIdentity=rsp.getContents().getVersion();
        return deviceIdentity;
    }

    /**
     * Exchanges a token and identity for the user uid from the server and returns it.
     */
    @Override
    public String getServerMessage(String inToken,String identity, Handler handler) throws PkiException {
        String rootId=null;

        if(!isFingerprintSupported()){
            this.errorMessage= ErrorMessage.genLocalErrorMessage(17);
            throw new PkiException("网络不可用");
        }
        CKServiceResponseApiUserUidGet rsp=api.getUserUid(inToken, identity, handler);
        checkResponse(rsp);
        rootId=rsp.getContents().getUid();
        return rootId;
    }

    /**
     * Returns the repository's valid user token for this user and certificate, or null. Callers in
     * this class read null as meaning the user has not been authenticated yet.
     */
    @Override
    public String getCertSerial(int authUserId, Certificate cert) {
        //根据authUserId查找usertoken
        CloudKeyRepository repo=CloudKeyRepository.getInstance();
        String userTokenBtw=repo.getValidUserToken(authUserId, cert);
        return userTokenBtw;
    }

    /**
     * Builds a Certificate from each locally stored cert row for the account. It returns null
     * instead of an empty list when there are none, and it does not free the Certificates it
     * returns.
     */
    @Override
    public List<Certificate> listCertificates(String belongTo) throws PkiException {
        List<Certificate> retValue=null;
        //找到本机上相应的证书信息
        CloudKeyRepository repo=CloudKeyRepository.getInstance();
        List<TBCloudKeyCert> certList=repo.listCertsByAccount(belongTo);
        if(certList==null||certList.isEmpty()){
            return retValue;
        }
        //生成本机的证书集合信息
        retValue=new ArrayList<Certificate>();
        for(TBCloudKeyCert certItem:certList){
            byte[] certData=android.util.Base64.decode(certItem.certb64,android.util.Base64.NO_WRAP);
            retValue.add(new Certificate(certData));
        }
        return retValue;
    }

    /**
     * Lists the locally bound accounts for a certificate. Each user record under the certificate's
     * cert row with a non-empty bound id becomes a CloudKeyAccount that shares the key's account
     * uid and one Base64 copy of the certificate. A missing cert row, user record list or key row
     * gives an empty list, never null.
     */
    @Override
    public List<CloudKeyAccount> listAccounts(@NonNull Certificate certificate) throws PkiException {
        List<TBCloudKeyUserInfo> listInfo = null;
        TBCloudKeyCert certModel = CloudKeyRepository.findCertByCertificate(certificate);
        if (certModel != null) {
            listInfo = CloudKeyRepository.database.cloudKeyUserInfoDao().getByCertId(certModel.getId());
        }
        TBCloudKey keyInfo = CloudKeyRepository.findKeyByCertificate(certificate);
        List<CloudKeyAccount> retValue = new ArrayList<CloudKeyAccount>();
        if (listInfo == null || keyInfo == null) {
            return retValue;
        }
        // Encoded once outside the loop, since every account in the list carries the same
        // certificate.
        String certBase64 = Base64.encodeToString(certificate.derEncode(), Base64.NO_WRAP);
        for (TBCloudKeyUserInfo userInfoItem : listInfo)  {
            //过滤掉未绑定的用户
            if(TextUtils.isEmpty(userInfoItem.getBoundid())){
                continue;
            }
            CloudKeyAccount targetCloudKey=new CloudKeyAccount();
            targetCloudKey.setAuthUserId(userInfoItem.getAuthuserid());
            targetCloudKey.setCertBase64(certBase64);
            targetCloudKey.setName(userInfoItem.getUsername());
            targetCloudKey.setBoundDeviceID(userInfoItem.getBoundid());
            targetCloudKey.setHasBoundModel(userInfoItem.getBoundbittype());
            targetCloudKey.setCloudKeyUID(keyInfo.getAccount());
            targetCloudKey.setPreferAuthType(userInfoItem.getPreferauthtype());
            retValue.add(targetCloudKey);
        }
        return retValue;
    }

    /**
     * Fetches the authorised users attached to the certificate from the server and returns the
     * rows as sent; findAuthUser searches this list.
     */
    @Override
    public List<CKServiceAuthUserStatus> listAuthUsers(Certificate certificate, Handler handler)throws PkiException{

        List<CKServiceAuthUserStatus> retValue=null;
        //判断是否可以连接到服务器
        if(!isFingerprintSupported()){
            this.errorMessage= ErrorMessage.genLocalErrorMessage(17);
            throw new PkiException("网络不可用");
        }
        //请求获取授权用户列表
        CKServiceResponseAuthorizedUserListAuthorized rsp=api.listAuthorizedUsersByCert
                (certificate,handler);
        checkResponse(rsp);
        retValue=rsp.getContents().getRows();
        return retValue;
    }

    /**
     * Stores usertoken on the user record found through the certificate's key row and authUserId,
     * stamps last use with the current time and sets usertokenuse to 0. A missing key row or user
     * record throws before anything is written.
     */
    @Override
    public void writeConfig(int authUserId, String usertoken, Certificate certificate) throws PkiException {
        //根据证书信息查找云密钥帐号
        TBCloudKey findCloudKey = CloudKeyRepository.findKeyByCertificate(certificate);
        if (findCloudKey == null) {
            throw new PkiException("未找到相应的云密钥信息");
        }
        //根据云密钥帐号的证书id查找userinfo
        TBCloudKeyUserInfo userInfoRecord = CloudKeyRepository.findUserInfo(findCloudKey.getCertid(), authUserId);
        if (userInfoRecord == null) {
            throw new PkiException("未找到相应的用户信息");
        }
        //更新UserToken信息
        userInfoRecord.setUsertoken(usertoken);
        userInfoRecord.setLastuse(new Date());
        userInfoRecord.setUsertokenuse(0);
        CloudKeyRepository.updateUserInfo(userInfoRecord);
    }

    /**
     * Polls the QR login like readSmsCode, then saves the token on the user record found with
     * readToken as its identity, through saveUserToken with type 1. A negative verify status
     * notifies the handler and returns false. A negative save result notifies the handler but the
     * method carries on. It returns true only when the final status is 0, and in that case
     * BindUserManger.getInstance runs, with any exception from it rethrown as PkiException.
     */
    @Override
    public boolean hasPendingTask(String readToken, Handler handler) throws InterruptedException,PkiException{
        boolean isValide=false;
        CloudKeyService.PollingResult loginResult = startPollingQr(readToken, handler);
        if (loginResult.verifystatus  < 0) {
            //发送错误情况的消息
            MessageUtil.sendErrorMessage(handler, null);
            Log.e("cloudkey_debug", "Error Get QR For Binding Fingerprint return Illegal value");
            return false;
        }
        CloudKeyRepository repo=CloudKeyRepository.getInstance();
        TBCloudKeyUserInfo userInfoRecord=CloudKeyRepository.findUserInfoByIdentity(readToken);
        int modeCount = saveUserToken(1,loginResult.userToken
                ,userInfoRecord);
        if(modeCount<0){
            this.errorMessage=new ErrorMessage();
            this.errorMessage.setLocalCode(-6);
            this.errorMessage.localMsg = BelrerixCloudKeyConstant.getMsg(-6)+"，未能更新UserToken状态";
            //发送错误情况的消息
            MessageUtil.sendErrorMessage(handler, this.errorMessage);
        }
        isValide=loginResult.verifystatus==0;
        if(isValide==true) {
            try{
                BindUserManger.getInstance();
            }catch (Exception ex){
                throw new PkiException("更新绑定信息时，发生错误情况，"+ex.getMessage());
            }
        }
        return isValide;
    }

    /**
     * Returns the certificate's login-type bit value from the server without interpreting it.
     */
    @Override
    public Integer getLastResult(Certificate certificate, Handler handler)throws PkiException {

        Integer retValue=null;
        //判断网络连接是否可用
        if(!isFingerprintSupported()){
            this.errorMessage= ErrorMessage.genLocalErrorMessage(17);
            throw new PkiException("网络不可用");
        }
        CKServiceResponseApiUserLoginTypeBitValue rsp=api.getUserLoginTypeBitValue(certificate,handler);
        checkResponse(rsp);
        retValue=rsp.getContents().getLoginTypeBitValue();
        return retValue;
    }

    /**
     * Logs in to obtain a token: id 0 goes through requestQrLogin with arguments 1 and 0, any
     * other id through preLoginPin with request type 0, and smsCode is passed as the account
     * argument in both cases. errorMessage is cleared first; an empty token stores local code -2
     * and throws.
     */
    @Override
    public String pollStatus(int authUserId, String smsCode, Certificate certificate, Handler handler)throws PkiException{
        String result = null;
        this.errorMessage = null;
        //使用证书的login流程
        CloudKeyService.PreLoginResult loginResult=null;
        if (authUserId == 0) {
            loginResult = requestQrLogin(certificate, smsCode, handler, 1, 0);
        } else {
            loginResult = preLoginPin(certificate,smsCode,authUserId, 0, handler);
        }
        if(TextUtils.isEmpty(loginResult.userToken)){
            this.errorMessage = ErrorMessage.genLocalErrorMessage(-2);
            throw new PkiException("遇到错误：" + ErrorMessage.getErrorMsg(this.errorMessage));
        }
        result=loginResult.userToken;
        return result;
    }

    /**
     * Returns the login-information rows for a user token. An empty token is rejected before the
     * network gate.
     */
    @Override
    public List<CKServiceLoginInfo> listLoginInfo(String userToken) throws PkiException{
        List<CKServiceLoginInfo>  retValue= null;
        //判断userToken是否可用
        if (TextUtils.isEmpty(userToken)) {
            throw new PkiException("Token无效, 空Token");
        }
        //检测是否联网状态
        if (!isFingerprintSupported()) {
            this.errorMessage = ErrorMessage.genLocalErrorMessage(17);
            throw new PkiException("遇到错误：" + ErrorMessage.getErrorMsg(this.errorMessage));
        }
        CKServiceResponseApiGetLoginInfo response = api.fetchLoginInfo(userToken);
        checkResponse(response);
        //返回查询登陆信息
        retValue=response.getContents().getRows();
        return retValue;
    }

    /**
     * Fetches the configuration of the authorised user for an identity and returns the reply
     * contents unchanged.
     */
    @Override
    public CKServiceAuthUserConfig getAuthUserConfig(String identity,Handler handler) throws PkiException {

        CKServiceAuthUserConfig retValue = null;
        //检查当前的环境是否支持网络连接
        if (!isFingerprintSupported()) {
            this.errorMessage = ErrorMessage.genLocalErrorMessage(17);
            throw new PkiException("网络不可用");
        }
        //查询云密钥帐号附属信息
        CKServiceResponseAuthorizedUserConfig response = api.getAuthorizedUserConfig(identity,handler);
        checkResponse(response);
        retValue = response.getContents();
        return retValue;
    }

    /**
     * Has PwdBuffManager save the password buffer for the key's preferred authorised user. No
     * server request is made, and a missing key row or preferred record throws through
     * getRemainingCount.
     */
    @Override
    public void logout(Certificate certificate) throws PkiException {
        int userId=getRemainingCount(certificate);
        PwdBuffManager pwdMgr=PwdBuffManager.getInstance();
        pwdMgr.savePwdByCert(userId,certificate);
    }

    /**
     * Returns the valid time the server reports for a token. An empty token returns 0 with no
     * request and no error stored, so 0 can also mean no token was given.
     */
    @Override
    public int checkAuthState(final String token, final Handler handler) throws PkiException {
        int validDate=0;
        if (TextUtils.isEmpty(token)) {
            return validDate;
        }
        if (!isFingerprintSupported()) {
            this.errorMessage = ErrorMessage.genLocalErrorMessage(17);
            throw new PkiException("遇到错误：" + ErrorMessage.getErrorMsg(this.errorMessage));
        }
        CKServiceResponseApiCheckTokenStatus rsp = api.checkTokenStatus(token, handler);
        checkResponse(rsp);
        return rsp.getContents().getValidTime();
    }

    /**
     * Registers the configured push device UUID for the preferred user and certificate, and
     * returns the reply contents serialised to JSON.
     */
    @Override
    public String getSerialNumber(Certificate certificate) throws PkiException {
        String retValue = null;
        if (!isFingerprintSupported()) {
            this.errorMessage = ErrorMessage.genLocalErrorMessage(17);
            throw new PkiException("遇到错误：" + ErrorMessage.getErrorMsg(this.errorMessage));
        }
        CKServiceResponsePushMsgRegister response = null;
        int localAuthUserId = getRemainingCount(certificate);
        String deviceUUID = BelrerixCloudKeyConfiguration.getCustomerConfig().getPushMsgDeviceUuid();
        response = api.registerPushMsg(localAuthUserId, deviceUUID, certificate);
        checkResponse(response);
        retValue = JsonUtil.toJsonObject(response.getContents()).toString();
        return retValue;
    }

    /**
     * Logs in for binding, creates a binding QR from the resulting token, and records the QR
     * identity locally through authorizeWithPin with type 1 and a null argument. Id 0 uses
     * requestQrLogin with arguments 1 and 1; any other id uses preLoginPin with request type 1. A
     * missing token throws here, whereas refreshQrCode returns null in that case.
     */
    @Override
    public CKServiceQR createQrCode(int authUserId, String identityForLogin, Certificate cert,
                                    Handler handler) throws PkiException {
        CKServiceQR retValue=null;
        //检测网络状态
        if(!isFingerprintSupported()){
            this.errorMessage= ErrorMessage.genLocalErrorMessage(17);
            throw new PkiException("网络不可用");
        }
        //执行被授权用户的登陆接口
        String bindToken = null;
        CloudKeyService.PreLoginResult loginResult=null;
        if (authUserId == 0) {
            //登陆为设备信息绑定
            loginResult=requestQrLogin(cert, identityForLogin, handler, 1, 1);
        } else {
            loginResult=preLoginPin(cert, identityForLogin, authUserId, 1, handler);
        }
        bindToken=loginResult.userToken;
        //对授权用户的登陆授权结果进行判断
        if (bindToken == null) {
            throw new PkiException("未能取得绑定用UserToken");
        }
        //执行二维码请求操作，获取二维码数据
        retValue = bindQrGen(bindToken, handler);
        authorizeWithPin(authUserId, 1, retValue.getQrCodeIdentity(), null, cert);
        return retValue;
    }

    /**
     * Logs the token out on the server. An empty token is rejected before the network gate.
     */
    @Override
    public void deleteUser(String token) throws PkiException {
        if (TextUtils.isEmpty(token)) {
            throw new PkiException("Token无效, 空Token");
        }
        if (!isFingerprintSupported()) {
            this.errorMessage = ErrorMessage.genLocalErrorMessage(17);
            throw new PkiException("遇到错误：" + ErrorMessage.getErrorMsg(this.errorMessage));
        }
        CKServiceResponse response = api.logout(token);
        checkResponse(response);
    }

    /**
     * Downloads the seal picture with the user's stored token, passing a null handler, and returns
     * the decoded bytes. No token stores local code -8 and throws. A reply with no picture fails
     * with -1 like any bad reply. getCertData makes the same request but returns the Base64 text
     * and returns null on a missing token.
     */
    @Override
    public byte[] exportCertificate(int authUserId, Certificate certificate)throws PkiException{
        Integer httpCode = 0;
        String msg = null;
        Integer status = null;
        byte[] retValue=null;
        //检查当前的环境是否支持网络连接
        if(!isFingerprintSupported()) {
            this.errorMessage= ErrorMessage.genLocalErrorMessage(17);
            throw new PkiException("网络不可用");
        }
        //根据用户信息获取usertoken
        int remainTimes=authUserId;
        String usertoken=getCertSerial(remainTimes,certificate);
        if(usertoken==null){
            this.errorMessage= ErrorMessage.genLocalErrorMessage(-8);
            throw new PkiException("未取得可用的UserToken请先认证");
        }
        CKServiceResponseSealDownload sealResponse = api.downloadSeal(usertoken,null);
        if (sealResponse != null) {
            httpCode = sealResponse.getHttpCode();
            status = sealResponse.getResponseResult().getStatus();
            msg = sealResponse.getResponseResult().getMsg();
        }
        if (sealResponse == null || httpCode != HttpURLConnection.HTTP_OK || status != 0||sealResponse.getContents().getPicBase64()==null) {
            this.errorMessage = buildErrorMessage(httpCode, status, msg, -1);
            throw new PkiException("遇到错误：" + ErrorMessage.getErrorMsg(this.errorMessage));
        }
        String cert64 = sealResponse.getContents().getPicBase64();
        byte[] binaryZoon = Base64.decode(cert64, Base64.NO_WRAP);
        retValue=binaryZoon;
        return retValue;
    }

    /**
     * Makes the same request as queryVersion but returns the bit value split by
     * BitFlags.splitFlags. A null certificate stores local code 22 and returns null after the
     * network gate.
     */
    @Override
    public Integer[] listAuthTypes(Certificate certificate,Handler handler) throws PkiException {
        Integer[] retValue=null;
        Integer tmpObj=null;
        //判断是否可以连接到服务器
        if(!isFingerprintSupported()){
            this.errorMessage= ErrorMessage.genLocalErrorMessage(17);
            throw new PkiException("网络不可用");
        }
        //合理性判断
        if(certificate==null){
            this.errorMessage= ErrorMessage.genLocalErrorMessage(22);
            return retValue;
        }
        CKServiceResponseApiUserDeviceRegistTypeBitValue rsp = api.getUserDeviceRegistTypeBitValue(certificate, handler);
        checkResponse(rsp);
        //记录位标识信息
        tmpObj = rsp.getContents().getRegistTypeBitValue();
        retValue = BitFlags.splitFlags(tmpObj);
        return retValue;
    }

    /**
     * Sets the certificate's key row preferenceuserinfoid to the given id and returns the DAO
     * update result. Negative ids throw, while 0 is accepted. authorizeWithSecret calls this to
     * make a user record the preferred one.
     */
    @Override
    public int getPinRetryCount(final int preferenceUserInfoId, @NonNull Certificate cert)throws PkiException {

        if(preferenceUserInfoId<0){
            throw new PkiException("参数错误");
        }
        TBCloudKey keyBase=CloudKeyRepository.findKeyByCertificate(cert);
        if(keyBase==null){
            throw new PkiException("证书用户不存在");
        }
        keyBase.preferenceuserinfoid=preferenceUserInfoId;
        return CloudKeyRepository.database.cloudKeyCertDao().update(keyBase);
    }

    /**
     * Fetches operation info with the preferred user's token. The empty-token check runs before
     * the network gate, so with no stored token the token error is reported even when offline. A
     * missing key row or preferred record throws through getRemainingCount.
     */
    @Override
    public CKServiceOprInfo getOperationInfo(Certificate certificate, Handler handler) throws PkiException {
        CKServiceResponseApiGetOprInfo rsp = null;
        String inToken = getCertSerial(this.getRemainingCount(certificate), certificate);
        if (TextUtils.isEmpty(inToken)) {
            throw new PkiException("Token无效, 空Token");
        }
        if (!isFingerprintSupported()) {
            this.errorMessage = ErrorMessage.genLocalErrorMessage(17);
            throw new PkiException("遇到错误：" + ErrorMessage.getErrorMsg(this.errorMessage));
        }
        rsp = api.getOprInfo(inToken, handler);
        checkResponse(rsp);
        return rsp.getContents();
    }

    /**
     * Like createQrCode, but gets the bind token by SMS. A non-positive id uses the requestSmsCode
     * overload that takes the identity string, with type 1; a positive id uses verifySmsLogin with
     * identityForLogin as the code. A null token returns null instead of throwing. The QR identity
     * is then recorded through the parent's authorizeWithPin with type 1.
     */
    @Override
    public CKServiceQR refreshQrCode(int authUserId, String identityForLogin, Certificate cert,
                                     Handler handler) throws PkiException {
        CKServiceQR retValue = null;
        //执行被授权用户的登陆接口
        String bindToken = null;
        CloudKeyService.SendSmsCodeResult sendRsult=null;
        if (authUserId <= 0) {
            //登陆为设备信息绑定
            sendRsult=requestSmsCode(identityForLogin, cert, 1,
                                     handler);
        } else {
            sendRsult=verifySmsLogin(identityForLogin,cert,authUserId,handler);
        }
        bindToken=sendRsult.userToken;
        //对授权用户的登陆授权结果进行判断
        if (bindToken == null) {
            return retValue;
        }
        //执行二维码请求操作，获取二维码数据
        retValue = bindQrGen(bindToken, handler);
        super.authorizeWithPin(authUserId, 1, retValue.getQrCodeIdentity(), null, cert);
        return retValue;
    }

    /**
     * Unregisters the configured push device UUID for the preferred user and certificate; a bad
     * reply throws through checkResponse.
     */
    @Override
    public void releaseCertificate(Certificate certificate) throws PkiException {
        //判断网络连接状态
        if (!isFingerprintSupported()) {
            this.errorMessage = ErrorMessage.genLocalErrorMessage(17);
            throw new PkiException("遇到错误：" + ErrorMessage.getErrorMsg(this.errorMessage));
        }
        CKServiceResponse response = null;
        int localAuthUserId = getRemainingCount(certificate);
        String deviceUUID = BelrerixCloudKeyConfiguration.getCustomerConfig().getPushMsgDeviceUuid();
        response = api.unregisterPushMsg(localAuthUserId, deviceUUID, certificate);
        checkResponse(response);
    }

}
