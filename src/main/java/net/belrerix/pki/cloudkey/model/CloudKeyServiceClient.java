/*
 * Turns each cloud key service operation into one JSON request. Each method copies its arguments
 * into a parameter object, wraps that object in a JsonServiceRequest typed with the expected
 * response class, sends it and returns the parsed reply. No fields are kept between calls, and
 * every method builds a new request, so calls can be made in any order. The result depends only on
 * the arguments, the request's defaults and, in one method, the account stored by
 * DeviceCloudKeyService2. Some methods send to a base URL the caller gives, several pass a null
 * Handler, and a few set protocol fields to constants instead of taking them from the caller.
 */
package net.belrerix.pki.cloudkey.model;

import android.graphics.Rect;
import android.os.Handler;
import android.support.annotation.NonNull;

import java.util.Arrays;
import java.util.List;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.cloudkey.device.DeviceCloudKeyService2;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceAuthUserInfoApply;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceAuthUserInfoExtend;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceCert;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceParamApiBindDeviceQrcode;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceParamApiCheckTokenStatus;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceParamApiDeviceLoginCheck;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceParamApiDeviceRegisterCheck;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceParamApiEleSignRandom;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceParamApiGetLoginInfo;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceParamApiGetLogoutTokenByDevice;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceParamApiGetOprInfo;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceParamApiIdentifyPinBind;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceParamApiIdentifyPinLogin;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceParamApiIdentityFaceBind;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceParamApiIdentityFaceDataBind;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceParamApiIdentityFaceDataLogin;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceParamApiIdentityFaceLogin;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceParamApiLoginQRCode;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceParamApiLogoutAll;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceParamApiLogoutSelected;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceParamApiQRCodeStatus;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceParamApiSysInfo;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceParamApiUserDeviceRegistTypeBitValue;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceParamApiUserInfoGet;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceParamApiUserLoginTypeBitValue;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceParamApiUserPinChange;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceParamApiUserRegistLoginTypeBitValue;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceParamApiUserUidGet;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceParamAuthorizedUserApply;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceParamAuthorizedUserConfig;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceParamAuthorizedUserExtend;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceParamAuthorizedUserGetSurplusNum;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceParamAuthorizedUserList;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceParamAuthorizedUserListAuthorized;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceParamAuthorizedUserPinLogin;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceParamAuthorizedUserSmsLogin;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceParamAuthorizedUserSmsLoginVerify;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceParamBatchAuthUserStateChange;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceParamCertSearch;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceParamPDFSign;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceParamPkiDecryptBatch;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceParamPkiSign;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceParamPushMsgLoginConfirm;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceParamPushMsgRecvConfirm;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceParamPushMsgRegister;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceParamPushMsgUnregister;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceParamSealDownload;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceParamSealUpload;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceParamSoftwareUpdateQuery;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceParamUserDoLogin;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceParamUserLoginPhoneValidCode;
import net.belrerix.pki.cloudkey.model.pojo.CKServicePosition;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiBindDeviceQrcode;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiCheckTokenStatus;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiDeviceLoginCheck;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiDeviceRegisterCheck;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiEleSignRandom;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiGetLoginInfo;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiGetOprInfo;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiIdentifyPinBind;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiIdentifyPinLogin;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiIdentityFaceBind;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiIdentityFaceDataBind;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiIdentityFaceDataLogin;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiIdentityFaceLogin;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiLoginQRCode;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiLogout;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiLogoutToken;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiQRCodeStatus;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiSysInfo;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiUserDeviceRegistTypeBitValue;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiUserInfoGet;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiUserLoginTypeBitValue;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiUserPinChange;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiUserRegistLoginTypeBitValue;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiUserUidGet;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseAuthorizedUserApply;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseAuthorizedUserConfig;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseAuthorizedUserExtend;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseAuthorizedUserGetSurplusNum;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseAuthorizedUserList;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseAuthorizedUserListAuthorized;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseAuthorizedUserPinLogin;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseAuthorizedUserSmsLogin;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseAuthorizedUserSmsLoginVerify;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseBatchAuthUserStateChange;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseCertSearch;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponsePDFSign;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponsePkiDecryptBatch;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponsePkiSign;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponsePushMsgLoginConfirm;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponsePushMsgRecvConfirm;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponsePushMsgRegister;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponsePushMsgUnregister;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseSealDownload;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseSealUpload;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseSoftwareUpdateQuery;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseUserDoLogin;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseUserLoginPhoneValidCode;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceSealSize;

/**
 * Final implementation of CloudKeyService2 in which every method follows the same steps: fill the
 * params, create a JsonServiceRequest with the response class, in some methods override baseUrl,
 * set the Handler, attach the params, call doRequest and then parseResponse. Adding an endpoint
 * means repeating these steps with new param and response types. The class literal given to the
 * constructor determines the type that parseResponse returns.
 */
public final class CloudKeyServiceClient extends CloudKeyService2 {
    /**
     * Checks a scanned QR code identity for device login by sending the login-type bit value, the
     * QR code identity and the device ID. deviceRegisterCheck sends the same three fields, but
     * this method points the request at appBaseUrl, so the caller chooses the server. A null
     * appBaseUrl is assigned to baseUrl as null rather than leaving the field untouched.
     */
    @Override
    public final CKServiceResponseApiDeviceLoginCheck deviceLoginCheck(String qrCodeIdentity, int loginTypeBitValue, String deviceId, String appBaseUrl, Handler handler) throws PkiException {
        CKServiceParamApiDeviceLoginCheck params = new CKServiceParamApiDeviceLoginCheck();
        params.setLoginTypeBitValue(loginTypeBitValue);
        params.setQrCodeIdentity(qrCodeIdentity);
        params.setDeviceId(deviceId);
        //创建请求
        JsonServiceRequest<CKServiceResponseApiDeviceLoginCheck> request = new JsonServiceRequest<>(CKServiceResponseApiDeviceLoginCheck.class);
        // Replaces the request's base URL for this call only. Methods that skip this assignment
        // keep the base URL that JsonServiceRequest holds by default.
        request.baseUrl = appBaseUrl;
        request.setHandler(handler);
        //设置请求参数
        request.setParam(params);
        // Every method in this class sends first and parses second. parseResponse comes after
        // doRequest so that it works on the exchange that doRequest has just completed.
        request.doRequest();
        return request.parseResponse();
    }

    /**
     * Registration counterpart of deviceLoginCheck with the same three fields. There is no baseUrl
     * assignment, so this check always uses the request's default base URL and only the Handler
     * comes from the caller.
     */
    @Override
    public final CKServiceResponseApiDeviceRegisterCheck deviceRegisterCheck(String qrCodeIdentity, int loginTypeBitValue, String deviceId, Handler handler) throws PkiException {
        CKServiceParamApiDeviceRegisterCheck params = new CKServiceParamApiDeviceRegisterCheck();
        params.setLoginTypeBitValue(loginTypeBitValue);
        params.setQrCodeIdentity(qrCodeIdentity);
        params.setDeviceId(deviceId);
        //创建请求
        JsonServiceRequest<CKServiceResponseApiDeviceRegisterCheck> request = new JsonServiceRequest<>(CKServiceResponseApiDeviceRegisterCheck.class);
        request.setHandler(handler);
        //设置请求参数
        request.setParam(params);
        request.doRequest();
        return request.parseResponse();
    }

    /**
     * Sends a random value together with the user token. The Handler is explicitly null, the
     * default base URL is used, and the reply is parsed as CKServiceResponseApiEleSignRandom.
     */
    @Override
    public final CKServiceResponseApiEleSignRandom eleSignRandom(String userToken, String random) {
        CKServiceParamApiEleSignRandom params = new CKServiceParamApiEleSignRandom();
        params.setUserToken(userToken);
        params.setRandom(random);
        //创建请求
        JsonServiceRequest<CKServiceResponseApiEleSignRandom> request = new JsonServiceRequest<>(CKServiceResponseApiEleSignRandom.class);
        request.setHandler(null);
        //设置请求参数
        request.setParam(params);
        request.doRequest();
        return request.parseResponse();
    }

    /**
     * Looks up login details for one login token, which goes into the params' token field. The
     * request has no Handler and goes to the default base URL.
     */
    @Override
    public final CKServiceResponseApiGetLoginInfo fetchLoginInfo(String loginToken) throws PkiException {
        CKServiceParamApiGetLoginInfo params = new CKServiceParamApiGetLoginInfo();
        params.setToken(loginToken);
        //创建请求
        JsonServiceRequest<CKServiceResponseApiGetLoginInfo> request = new JsonServiceRequest<>(CKServiceResponseApiGetLoginInfo.class);
        request.setHandler(null);
        //设置请求参数
        request.setParam(params);
        request.doRequest();
        return request.parseResponse();
    }

    /**
     * Binds a PIN identity for a QR code identity on a device. Only the QR code identity and the
     * device ID are sent, with no PIN value, and the request goes to sdkBaseUrl instead of the
     * default.
     */
    @Override
    public final CKServiceResponseApiIdentifyPinBind bindIdentifyPin(String qrCodeIdentity, String deviceId, String sdkBaseUrl, Handler handler) throws PkiException {
        CKServiceParamApiIdentifyPinBind params = new CKServiceParamApiIdentifyPinBind();
        params.setQrCodeIdentity(qrCodeIdentity);
        params.setDeviceId(deviceId);
        //创建请求
        JsonServiceRequest<CKServiceResponseApiIdentifyPinBind> request = new JsonServiceRequest<>(CKServiceResponseApiIdentifyPinBind.class);
        request.baseUrl = sdkBaseUrl;
        request.setHandler(handler);
        //设置请求参数
        request.setParam(params);
        request.doRequest();
        return request.parseResponse();
    }

    /**
     * Logs in with a QR code identity, a device ID and a PIN that is already a hex string.
     * sm3PinHex is copied unchanged into userPinSm3Hex, so this method does no hashing and the
     * caller must supply the final value. The request goes to baseUrl.
     */
    @Override
    public final CKServiceResponseApiIdentifyPinLogin loginWithIdentifyPin(String qrCodeIdentity, String deviceId, String sm3PinHex, String baseUrl, Handler handler) throws PkiException {
        CKServiceParamApiIdentifyPinLogin params = new CKServiceParamApiIdentifyPinLogin();
        params.setDeviceId(deviceId);
        params.setQrCodeIdentity(qrCodeIdentity);
        params.setUserPinSm3Hex(sm3PinHex);
        //创建请求
        JsonServiceRequest<CKServiceResponseApiIdentifyPinLogin> request = new JsonServiceRequest<>(CKServiceResponseApiIdentifyPinLogin.class);
        request.baseUrl = baseUrl;
        request.setHandler(handler);
        //设置请求参数
        request.setParam(params);
        request.doRequest();
        return request.parseResponse();
    }

    /**
     * Binds face data to a device. Arrays.asList turns the varargs into the face data list, so a
     * call with no face arguments sends an empty list, and a null array throws
     * NullPointerException before any request is built. faceType is set to the constant 0, as it
     * is in the other three face methods.
     */
    @Override
    public final CKServiceResponseApiIdentityFaceBind bindIdentityFace(String deviceId, String qrCodeIdentity, String baseUrl, Handler handler, String... faceDataArray) {
        CKServiceParamApiIdentityFaceBind params = new CKServiceParamApiIdentityFaceBind();
        params.setDeviceId(deviceId);
        params.setFaceDataArray(Arrays.asList(faceDataArray));
        params.setFaceType(0);
        params.setQrCodeIdentity(qrCodeIdentity);
        //创建请求
        JsonServiceRequest<CKServiceResponseApiIdentityFaceBind> request = new JsonServiceRequest<>(CKServiceResponseApiIdentityFaceBind.class);
        request.baseUrl = baseUrl;
        request.setHandler(handler);
        //设置请求参数
        request.setParam(params);
        request.doRequest();
        return request.parseResponse();
    }

    /**
     * Binds face data for a certificate holder or one of its authorized users. authorizedUserId
     * and userType are sent exactly as passed; neither is worked out from the other here, unlike
     * in the push-message methods. A null faceDataArray makes Arrays.asList throw
     * NullPointerException before the request exists.
     */
    @Override
    public final CKServiceResponseApiIdentityFaceDataBind bindIdentityFaceData(String[] faceDataArray, String qrCodeIdentity, Certificate cert, int authorizedUserId, int userType, String sdkBaseUrl, Handler handler) throws PkiException {
        CKServiceParamApiIdentityFaceDataBind params = new CKServiceParamApiIdentityFaceDataBind();
        params.setCert(new CKServiceCert(cert));
        params.setAuthorizedUserId(authorizedUserId);
        params.setUserType(userType);
        params.setFaceDataArray(Arrays.asList(faceDataArray));
        params.setFaceType(0);
        params.setQrCodeIdentity(qrCodeIdentity);
        //创建请求
        JsonServiceRequest<CKServiceResponseApiIdentityFaceDataBind> request = new JsonServiceRequest<>(CKServiceResponseApiIdentityFaceDataBind.class);
        request.baseUrl = sdkBaseUrl;
        request.setHandler(handler);
        //设置请求参数
        request.setParam(params);
        request.doRequest();
        return request.parseResponse();
    }

    /**
     * Face login using one face sample together with the PIN, the certificate, the authorized user
     * ID and the user type. The PIN goes through setUserPin rather than setUserPinSm3Hex, which
     * the other PIN logins use, and is forwarded as the caller passed it. faceType is the constant
     * 0 and the request goes to sdkBaseUrl.
     */
    @Override
    public final CKServiceResponseApiIdentityFaceDataLogin loginWithIdentityFaceData(String faceData, String qrCodeIdentity, String pin, Certificate cert, int authorizedUserId, int userType, String sdkBaseUrl, Handler handler) throws PkiException {
        CKServiceParamApiIdentityFaceDataLogin params = new CKServiceParamApiIdentityFaceDataLogin();
        params.setCert(new CKServiceCert(cert));
        params.setAuthorizedUserId(authorizedUserId);
        params.setUserPin(pin);
        params.setUserType(userType);
        params.setFaceData(faceData);
        params.setFaceType(0);
        params.setQrCodeIdentity(qrCodeIdentity);
        //创建请求
        JsonServiceRequest<CKServiceResponseApiIdentityFaceDataLogin> request = new JsonServiceRequest<>(CKServiceResponseApiIdentityFaceDataLogin.class);
        request.baseUrl = sdkBaseUrl;
        request.setHandler(handler);
        //设置请求参数
        request.setParam(params);
        request.doRequest();
        return request.parseResponse();
    }

    /**
     * Device-based face login. It sends the device ID, one face sample, the QR code identity and
     * pinHex in the userPinSm3Hex field, with faceType set to 0. baseUrl replaces the default
     * endpoint and the caller's Handler is attached.
     */
    @Override
    public final CKServiceResponseApiIdentityFaceLogin loginWithIdentityFace(String deviceId, String faceData, String qrCodeIdentity, String pinHex, String baseUrl, Handler handler) {
        CKServiceParamApiIdentityFaceLogin params = new CKServiceParamApiIdentityFaceLogin();
        params.setDeviceId(deviceId);
        params.setFaceData(faceData);
        params.setFaceType(0);
        params.setQrCodeIdentity(qrCodeIdentity);
        params.setUserPinSm3Hex(pinHex);
        //创建请求
        JsonServiceRequest<CKServiceResponseApiIdentityFaceLogin> request = new JsonServiceRequest<>(CKServiceResponseApiIdentityFaceLogin.class);
        request.baseUrl = baseUrl;
        request.setHandler(handler);
        //设置请求参数
        request.setParam(params);
        request.doRequest();
        return request.parseResponse();
    }

    /**
     * Asks for a login QR code for the certificate. The login-type bit value is forwarded
     * unchanged, with no check of which bits are set. The request uses the default base URL and
     * the caller's Handler.
     */
    @Override
    public final CKServiceResponseApiLoginQRCode createLoginQrCode(int loginTypeBitValue, Certificate certificate, Handler handler) throws PkiException {
        CKServiceParamApiLoginQRCode params = new CKServiceParamApiLoginQRCode();
        params.setCert(new CKServiceCert(certificate));
        params.setLoginTypeBitValue(loginTypeBitValue);
        //创建请求
        JsonServiceRequest<CKServiceResponseApiLoginQRCode> request = new JsonServiceRequest<>(CKServiceResponseApiLoginQRCode.class);
        request.setHandler(handler);
        //设置请求参数
        request.setParam(params);
        request.doRequest();
        return request.parseResponse();
    }

    /**
     * Requests a logout token for the certificate on one device. The Certificate is wrapped in a
     * new CKServiceCert, and the call has no Handler and uses the default base URL.
     */
    @Override
    public final CKServiceResponseApiLogoutToken requestLogoutToken(Certificate cert, String deviceId) throws PkiException {
        CKServiceParamApiGetLogoutTokenByDevice params = new CKServiceParamApiGetLogoutTokenByDevice();
        params.setCert(new CKServiceCert(cert));
        params.setDeviceId(deviceId);
        //创建请求
        JsonServiceRequest<CKServiceResponseApiLogoutToken> request = new JsonServiceRequest<>(CKServiceResponseApiLogoutToken.class);
        request.setHandler(null);
        //设置请求参数
        request.setParam(params);
        request.doRequest();
        return request.parseResponse();
    }

    /**
     * The parameter object is created and sent with none of its setters called, so no caller data
     * is included. The Handler is null and the default base URL is used; the reply is parsed as
     * the system-info response type.
     */
    @Override
    public final CKServiceResponseApiSysInfo getSysInfo() {
        CKServiceParamApiSysInfo params = new CKServiceParamApiSysInfo();
        //创建请求
        JsonServiceRequest<CKServiceResponseApiSysInfo> request = new JsonServiceRequest<>(CKServiceResponseApiSysInfo.class);
        request.setHandler(null);
        //设置请求参数
        request.setParam(params);
        request.doRequest();
        return request.parseResponse();
    }

    /**
     * Fetches user information for a QR code identity from baseUrl, using the caller's Handler.
     * The QR code identity is the only parameter field that is set.
     */
    @Override
    public final CKServiceResponseApiUserInfoGet getUserInfo(String qrCodeIdentity, String baseUrl, Handler handler) throws PkiException{
        CKServiceParamApiUserInfoGet params = new CKServiceParamApiUserInfoGet();
        params.setQrCodeIdentity(qrCodeIdentity);
        //创建请求
        JsonServiceRequest<CKServiceResponseApiUserInfoGet> request = new JsonServiceRequest<>(CKServiceResponseApiUserInfoGet.class);
        request.baseUrl = baseUrl;
        request.setHandler(handler);
        //设置请求参数
        request.setParam(params);
        request.doRequest();
        return request.parseResponse();
    }

    /**
     * The only method here that reads local state before building its request. It takes the device
     * ID from the bound device of the account that the DeviceCloudKeyService2 singleton holds for
     * cert, not from a parameter. If getCloudKeyAccount returns null, the chained getBoundDeviceID
     * call throws NullPointerException before any request is made.
     */
    @Override
    public final CKServiceResponseApiUserRegistLoginTypeBitValue getUserRegistLoginTypeBitValue(int type, int authorizedUserId, Certificate cert) throws PkiException {
        String deviceId = DeviceCloudKeyService2.getInstance().getCloudKeyAccount(cert).getBoundDeviceID();
        CKServiceParamApiUserRegistLoginTypeBitValue params = new CKServiceParamApiUserRegistLoginTypeBitValue();
        CKServiceCert ckserviceCert = new CKServiceCert(cert);
        params.setType(type);
        params.setAuthorizedUserId(authorizedUserId);
        params.setCert(ckserviceCert);
        params.setDeviceId(deviceId);
        //创建请求
        JsonServiceRequest<CKServiceResponseApiUserRegistLoginTypeBitValue> request = new JsonServiceRequest<>(CKServiceResponseApiUserRegistLoginTypeBitValue.class);
        request.setHandler(null);
        //设置请求参数
        request.setParam(params);
        request.doRequest();
        return request.parseResponse();
    }

    @Override
    public final CKServiceResponseAuthorizedUserApply applyAuthorizedUser(String userToken, String targetUid, @NonNull CKServiceAuthUserInfoApply userInfo, Handler handler) throws PkiException {
        CKServiceParamAuthorizedUserApply params = new CKServiceParamAuthorizedUserApply();
        params.setUserToken(userToken);
        params.setTargetUid(targetUid);
        params.setAuthorizedUsers(Arrays.asList(userInfo));
        //创建请求
        JsonServiceRequest<CKServiceResponseAuthorizedUserApply> request = new JsonServiceRequest<>(CKServiceResponseAuthorizedUserApply.class);
        request.setHandler(handler);
        //设置请求参数
        request.setParam(params);
        request.doRequest();
        return request.parseResponse();
    }

    /**
     * Extends one authorized user. The record is set directly through setAuthorizedUser, not
     * wrapped in a list as in applyAuthorizedUser, and is sent with the user token and the
     * caller's Handler.
     */
    @Override
    public final CKServiceResponseAuthorizedUserExtend extendAuthorizedUser(String userToken, @NonNull CKServiceAuthUserInfoExtend userInfo, Handler handler) throws PkiException {
        CKServiceParamAuthorizedUserExtend params = new CKServiceParamAuthorizedUserExtend();
        params.setUserToken(userToken);
        params.setAuthorizedUser(userInfo);
        //创建请求
        JsonServiceRequest<CKServiceResponseAuthorizedUserExtend> request = new JsonServiceRequest<>(CKServiceResponseAuthorizedUserExtend.class);
        request.setHandler(handler);
        //设置请求参数
        request.setParam(params);
        request.doRequest();
        return request.parseResponse();
    }

    /**
     * Queries the surplus count for one authorized user ID. Only that ID is sent, with no token or
     * certificate, and PkiException is not declared.
     */
    @Override
    public final CKServiceResponseAuthorizedUserGetSurplusNum getAuthorizedUserSurplusNum(int userId, Handler handler) {
        CKServiceParamAuthorizedUserGetSurplusNum params = new CKServiceParamAuthorizedUserGetSurplusNum();
        params.setAuthorizedUserId(userId);
        //创建请求
        JsonServiceRequest<CKServiceResponseAuthorizedUserGetSurplusNum> request = new JsonServiceRequest<>(CKServiceResponseAuthorizedUserGetSurplusNum.class);
        request.setHandler(handler);
        //设置请求参数
        request.setParam(params);
        request.doRequest();
        return request.parseResponse();
    }

    /**
     * Pages through authorized users. It takes a ready-built CKServiceCert instead of a
     * Certificate, and boxed page values, so a null pageIndex or pageSize is passed on as null
     * rather than failing on unboxing. For example, pageIndex 2 and pageSize 20 are stored
     * unchanged; this method checks no ranges.
     */
    @Override
    public final CKServiceResponseAuthorizedUserList listAuthorizedUsers(String userToken, CKServiceCert cert, Integer pageIndex, Integer pageSize) throws PkiException {
        CKServiceParamAuthorizedUserList params = new CKServiceParamAuthorizedUserList();
        params.setPageIndex(pageIndex);
        params.setPageSize(pageSize);
        params.setUserToken(userToken);
        params.setCert(cert);
        //创建请求
        JsonServiceRequest<CKServiceResponseAuthorizedUserList> request = new JsonServiceRequest<>(CKServiceResponseAuthorizedUserList.class);
        request.setHandler(null);
        //设置请求参数
        request.setParam(params);
        request.doRequest();
        return request.parseResponse();
    }

    /**
     * PIN login for an authorized user of the certificate. It sends loginUsage, the authorized
     * user ID and the caller's hex PIN unchanged, together with a newly wrapped CKServiceCert.
     */
    @Override
    public final CKServiceResponseAuthorizedUserPinLogin loginAuthorizedUserWithPin(Certificate certificate, String userPinHex, int userId, int loginUsage, Handler handler) throws PkiException {
        CKServiceParamAuthorizedUserPinLogin params = new CKServiceParamAuthorizedUserPinLogin();
        CKServiceCert cert = new CKServiceCert(certificate);
        params.setLoginUsage(loginUsage);
        params.setCert(cert);
        params.setAuthorizedUserId(userId);
        params.setUserPinSm3Hex(userPinHex);
        //创建请求
        JsonServiceRequest<CKServiceResponseAuthorizedUserPinLogin> request = new JsonServiceRequest<>(CKServiceResponseAuthorizedUserPinLogin.class);
        request.setHandler(handler);
        //设置请求参数
        request.setParam(params);
        request.doRequest();
        return request.parseResponse();
    }

    /**
     * Sends the same four values as loginAuthorizedUserWithPin as an SMS login request, but the
     * arguments come in a different order: user ID first and certificate fourth, so callers must
     * match that order. verifyAuthorizedUserSmsLogin then sends a validCode keyed by the same
     * certificate and authorized user ID.
     */
    @Override
    public final CKServiceResponseAuthorizedUserSmsLogin loginAuthorizedUserWithSms(int userId, int loginUsage, String userPinHex, Certificate certificate, Handler handler) throws PkiException {
        CKServiceParamAuthorizedUserSmsLogin params = new CKServiceParamAuthorizedUserSmsLogin();
        CKServiceCert cert = new CKServiceCert(certificate);
        params.setCert(cert);
        params.setUserPinSm3Hex(userPinHex);
        params.setLoginUsage(loginUsage);
        params.setAuthorizedUserId(userId);
        //创建请求
        JsonServiceRequest<CKServiceResponseAuthorizedUserSmsLogin> request = new JsonServiceRequest<>(CKServiceResponseAuthorizedUserSmsLogin.class);
        request.setHandler(handler);
        //设置请求参数
        request.setParam(params);
        request.doRequest();
        return request.parseResponse();
    }

    /**
     * Sends the SMS valid code together with the wrapped certificate and the authorized user ID,
     * using the caller's Handler and the default base URL.
     */
    @Override
    public final CKServiceResponseAuthorizedUserSmsLoginVerify verifyAuthorizedUserSmsLogin(Certificate certificate, String validCode, int authorizedUserId, Handler handler) throws PkiException {
        CKServiceParamAuthorizedUserSmsLoginVerify params = new CKServiceParamAuthorizedUserSmsLoginVerify();
        params.setAuthorizedUserId(authorizedUserId);
        params.setCert(new CKServiceCert(certificate));
        params.setValidCode(validCode);
        //创建请求
        JsonServiceRequest<CKServiceResponseAuthorizedUserSmsLoginVerify> request = new JsonServiceRequest<>(CKServiceResponseAuthorizedUserSmsLoginVerify.class);
        request.setHandler(handler);
        //设置请求参数
        request.setParam(params);
        request.doRequest();
        return request.parseResponse();
    }

    /**
     * Applies one operation flag to all IDs in the list in a single request. operationFlag is
     * stored as expectedOperation without checking its value, and an empty list still produces a
     * request.
     */
    @Override
    public final CKServiceResponseBatchAuthUserStateChange changeAuthUserStateBatch(String userToken, List<Integer> list, int operationFlag, Handler handler) throws PkiException {
        CKServiceParamBatchAuthUserStateChange params = new CKServiceParamBatchAuthUserStateChange();
        params.setAuthorizedUserIds(list);
        params.setUserToken(userToken);
        params.setExpectedOperation(operationFlag);
        //创建请求
        JsonServiceRequest<CKServiceResponseBatchAuthUserStateChange> request = new JsonServiceRequest<>(CKServiceResponseBatchAuthUserStateChange.class);
        request.setHandler(handler);
        //设置请求参数
        request.setParam(params);
        request.doRequest();
        return request.parseResponse();
    }

    /**
     * Searches certificates by user UID. userInfo is explicitly set to null, so userUid is the
     * only caller data in the params.
     */
    @Override
    public final CKServiceResponseCertSearch searchCerts(String userUid, Handler handler) throws PkiException {
        CKServiceParamCertSearch params = new CKServiceParamCertSearch();
        params.setUserInfo(null);
        params.setUserUid(userUid);
        //创建请求
        JsonServiceRequest<CKServiceResponseCertSearch> request = new JsonServiceRequest<>(CKServiceResponseCertSearch.class);
        request.setHandler(handler);
        //设置请求参数
        request.setParam(params);
        request.doRequest();
        return request.parseResponse();
    }

    /**
     * Builds a PDF signature request from a Rect. Width and height become the seal size; left and
     * top, together with signOption, become the position. For example, Rect(100, 200, 300, 260)
     * gives a 200 by 60 seal at (100, 200). A null rect throws NullPointerException before any
     * request is made. The hash algorithm is always 16384, whatever the caller does.
     */
    @Override
    public final CKServiceResponsePDFSign signPdf(final String userToken, final String fieldName, final int signOption, final Rect rect,
                                                  final String hashValue, final String pdfData, final boolean useFieldText, final String fieldText) {
        CKServiceParamPDFSign params = new CKServiceParamPDFSign();
        params.setUserToken(userToken);
        params.setSealSize(new CKServiceSealSize(rect.width(), rect.height()));
        params.setPosition(new CKServicePosition(rect.left, rect.top, signOption));
        params.setFieldName(fieldName);
        params.setHashAlgo(16384);
        params.setUseFieldText(useFieldText);
        params.setFieldText(fieldText);
        params.setPdfData(pdfData);
        params.setHashValue(hashValue);
        //创建请求
        JsonServiceRequest<CKServiceResponsePDFSign> request = new JsonServiceRequest<>(CKServiceResponsePDFSign.class);
        request.setHandler(null);
        //设置请求参数
        request.setParam(params);
        request.doRequest();
        return request.parseResponse();
    }

    /**
     * Sends only the wrapped certificate with the caller's Handler. The params carry no data from
     * the caller beyond that certificate.
     */
    @Override
    public final CKServiceResponsePkiDecryptBatch decryptPkiBatch(Certificate certificate, Handler handler) throws PkiException {
        CKServiceParamPkiDecryptBatch params = new CKServiceParamPkiDecryptBatch();
        params.setCert(new CKServiceCert(certificate));
        //创建请求
        JsonServiceRequest<CKServiceResponsePkiDecryptBatch> request = new JsonServiceRequest<>(CKServiceResponsePkiDecryptBatch.class);
        request.setHandler(handler);
        //设置请求参数
        request.setParam(params);
        request.doRequest();
        return request.parseResponse();
    }

    /**
     * Puts source into the tbs field and signAlgo into tbsHashAlgo, together with the user token
     * and a newly wrapped certificate. Both values are forwarded unchanged and are not checked
     * here.
     */
    @Override
    public final CKServiceResponsePkiSign signPki(String userToken, int signAlgo, String source, Certificate certificate, Handler handler) throws PkiException {
        CKServiceParamPkiSign params = new CKServiceParamPkiSign();
        params.setCert(new CKServiceCert(certificate));
        params.setTbs(source);
        params.setTbsHashAlgo(signAlgo);
        params.setUserToken(userToken);
        //创建请求
        JsonServiceRequest<CKServiceResponsePkiSign> request = new JsonServiceRequest<>(CKServiceResponsePkiSign.class);
        request.setHandler(handler);
        //设置请求参数
        request.setParam(params);
        request.doRequest();
        return request.parseResponse();
    }

    /**
     * Answers a pushed login request identified by pushApplyId. result and reason are forwarded
     * unchanged along with the device token and user token. The Handler is null and the default
     * base URL is used.
     */
    @Override
    public final CKServiceResponsePushMsgLoginConfirm confirmPushMsgLogin(String deviceToken, String pushApplyId, String userToken, int result, String reason) throws PkiException {
        CKServiceParamPushMsgLoginConfirm params = new CKServiceParamPushMsgLoginConfirm();
        params.setPushApplyId(pushApplyId);
        params.setDeviceToken(deviceToken);
        params.setUserToken(userToken);
        params.setResult(result);
        params.setReason(reason);
        //创建请求
        JsonServiceRequest<CKServiceResponsePushMsgLoginConfirm> request = new JsonServiceRequest<>(CKServiceResponsePushMsgLoginConfirm.class);
        request.setHandler(null);
        //设置请求参数
        request.setParam(params);
        request.doRequest();
        return request.parseResponse();
    }

    /**
     * Confirms receipt of a push message. userType is derived from authorizedUserId: null or 0
     * selects TYPE_CERT_USER and any other value selects TYPE_AUTH_USER, so null and 0 both mean
     * the certificate user and 17 means an authorized user. Unlike registration, no platform field
     * is set here.
     */
    @Override
    public final CKServiceResponsePushMsgRecvConfirm confirmPushMsgReceive(String deviceToken, Integer authorizedUserId, Certificate cert) throws PkiException {
        CKServiceParamPushMsgRecvConfirm params = new CKServiceParamPushMsgRecvConfirm();
        params.setCert(new CKServiceCert(cert));
        params.setAuthorizedUserId(authorizedUserId);
        params.setDeviceToken(deviceToken);
        // The null test has to come first. With ||, a null Integer short-circuits the test and is
        // never unboxed for the comparison with 0, which would otherwise throw
        // NullPointerException.
        params.setUserType(authorizedUserId == null || authorizedUserId == 0
                ? CKServiceParamPushMsgRegister.TYPE_CERT_USER
                : CKServiceParamPushMsgRegister.TYPE_AUTH_USER);
        //创建请求
        JsonServiceRequest<CKServiceResponsePushMsgRecvConfirm> request = new JsonServiceRequest<>(CKServiceResponsePushMsgRecvConfirm.class);
        request.setHandler(null);
        //设置请求参数
        request.setParam(params);
        request.doRequest();
        return request.parseResponse();
    }

    /**
     * Registers the device token for push messages. The same null-or-zero rule as
     * confirmPushMsgReceive chooses between the certificate-user and authorized-user types, and
     * the platform is always the ANDROID constant. The request has no Handler.
     */
    @Override
    public final CKServiceResponsePushMsgRegister registerPushMsg(Integer authorizedUserId, String token, Certificate cert) throws PkiException {
        CKServiceParamPushMsgRegister params = new CKServiceParamPushMsgRegister();
        params.setCert(new CKServiceCert(cert));
        params.setAuthorizedUserId(authorizedUserId);
        params.setUserType(authorizedUserId == null || authorizedUserId == 0
                ? CKServiceParamPushMsgRegister.TYPE_CERT_USER
                : CKServiceParamPushMsgRegister.TYPE_AUTH_USER);
        params.setPlatform(CKServiceParamPushMsgRegister.ANDROID);
        params.setDeviceToken(token);
        //创建请求
        JsonServiceRequest<CKServiceResponsePushMsgRegister> request = new JsonServiceRequest<>(CKServiceResponsePushMsgRegister.class);
        request.setHandler(null);
        //设置请求参数
        request.setParam(params);
        request.doRequest();
        return request.parseResponse();
    }

    /**
     * Uploads a Base64 seal image with its hex hash. Unlike signPdf, this method takes the hash
     * algorithm from the caller, so hashAlgo must describe how sealHashHex was produced.
     */
    @Override
    public final CKServiceResponseSealUpload uploadSeal(String userToken, String sealBase64, String sealHashHex, int hashAlgo, Handler handler) {
        CKServiceParamSealUpload params = new CKServiceParamSealUpload();
        params.setHashAlgo(hashAlgo);
        params.setHashValue(sealHashHex);
        params.setPicBase64(sealBase64);
        params.setUserToken(userToken);
        //创建请求
        JsonServiceRequest<CKServiceResponseSealUpload> request = new JsonServiceRequest<>(CKServiceResponseSealUpload.class);
        request.setHandler(handler);
        //设置请求参数
        request.setParam(params);
        request.doRequest();
        return request.parseResponse();
    }

    /**
     * General certificate login. It sends the login type, the login usage, the hex PIN, the QR
     * commit domain and a boxed signAlgo, which may be null and is forwarded as null, together
     * with a newly wrapped certificate.
     */
    @Override
    public final CKServiceResponseUserDoLogin doUserLogin(int loginType, int loginUsage, String userPinHex, String qrCodeCommitDomain, Integer signAlgo, Certificate cert, Handler handler) throws PkiException {
        CKServiceParamUserDoLogin params = new CKServiceParamUserDoLogin();
        params.setCert(new CKServiceCert(cert));
        params.setLoginUsage(loginUsage);
        params.setUserLoginType(loginType);
        params.setQrCodeCommitDomain(qrCodeCommitDomain);
        params.setSignAlgo(signAlgo);
        params.setUserPinSm3Hex(userPinHex);
        //创建请求
        JsonServiceRequest<CKServiceResponseUserDoLogin> request = new JsonServiceRequest<>(CKServiceResponseUserDoLogin.class);
        request.setHandler(handler);
        //设置请求参数
        request.setParam(params);
        request.doRequest();
        return request.parseResponse();
    }

    /**
     * Sends a phone verification code for login. userLoginType is always 2 here, whereas
     * doUserLogin lets the caller choose the login type. loginUsage and the certificate are passed
     * through.
     */
    @Override
    public final CKServiceResponseUserLoginPhoneValidCode getUserLoginPhoneValidCode(int loginUsage, String validCode, Certificate cert, Handler handler) throws PkiException {
        CKServiceParamUserLoginPhoneValidCode params = new CKServiceParamUserLoginPhoneValidCode();
        params.setUserLoginType(2);
        params.setLoginUsage(loginUsage);
        params.setPhoneValidCode(validCode);
        params.setCert(new CKServiceCert(cert));
        //创建请求
        JsonServiceRequest<CKServiceResponseUserLoginPhoneValidCode> request = new JsonServiceRequest<>(CKServiceResponseUserLoginPhoneValidCode.class);
        request.setHandler(handler);
        //设置请求参数
        request.setParam(params);
        request.doRequest();
        return request.parseResponse();
    }

    /**
     * Requests a device-binding QR code for a user token. The token is the only parameter, and the
     * caller's Handler is attached.
     */
    @Override
    public final CKServiceResponseApiBindDeviceQrcode bindDeviceQrcode(String userToken, Handler handler) {
        CKServiceParamApiBindDeviceQrcode params = new CKServiceParamApiBindDeviceQrcode();
        params.setUserToken(userToken);
        //创建请求
        JsonServiceRequest<CKServiceResponseApiBindDeviceQrcode> request = new JsonServiceRequest<>(CKServiceResponseApiBindDeviceQrcode.class);
        request.setHandler(handler);
        //设置请求参数
        request.setParam(params);
        request.doRequest();
        return request.parseResponse();
    }

    /**
     * Logs out using only a logout token, with CKServiceParamApiLogoutAll as the params.
     * logoutWithId sends the same token plus one login UUID, and both parse into
     * CKServiceResponseApiLogout.
     */
    @Override
    public final CKServiceResponseApiLogout logout(String logoutToken) throws PkiException{
        CKServiceParamApiLogoutAll params = new CKServiceParamApiLogoutAll();
        params.setLogoutToken(logoutToken);
        //创建请求
        JsonServiceRequest<CKServiceResponseApiLogout> request = new JsonServiceRequest<>(CKServiceResponseApiLogout.class);
        request.setHandler(null);
        //设置请求参数
        request.setParam(params);
        request.doRequest();
        return request.parseResponse();
    }

    /**
     * Targets one login: loginId goes into the loginUuid field next to the logout token. The
     * Handler is null and the default base URL is used.
     */
    @Override
    public final CKServiceResponseApiLogout logoutWithId(String logoutToken, String loginId) throws PkiException{
        CKServiceParamApiLogoutSelected params = new CKServiceParamApiLogoutSelected();
        params.setLogoutToken(logoutToken);
        params.setLoginUuid(loginId);
        //创建请求
        JsonServiceRequest<CKServiceResponseApiLogout> request = new JsonServiceRequest<>(CKServiceResponseApiLogout.class);
        request.setHandler(null);
        //设置请求参数
        request.setParam(params);
        request.doRequest();
        return request.parseResponse();
    }

    /**
     * Fetches the login-type bit value for a certificate. The wrapped certificate is the only
     * input, sent with the caller's Handler.
     */
    @Override
    public final CKServiceResponseApiUserLoginTypeBitValue getUserLoginTypeBitValue(Certificate certificate, Handler handler) throws PkiException {
        CKServiceParamApiUserLoginTypeBitValue params = new CKServiceParamApiUserLoginTypeBitValue();
        params.setCert(new CKServiceCert(certificate));
        //创建请求
        JsonServiceRequest<CKServiceResponseApiUserLoginTypeBitValue> request = new JsonServiceRequest<>(CKServiceResponseApiUserLoginTypeBitValue.class);
        request.setHandler(handler);
        //设置请求参数
        request.setParam(params);
        request.doRequest();
        return request.parseResponse();
    }

    /**
     * Changes the PIN. Both PIN values go into the SM3 hex fields unchanged with the user token,
     * so any hashing has to happen before this call.
     */
    @Override
    public final CKServiceResponseApiUserPinChange changeUserPin(String oldPinHex, String newPinHex, String userToken, Handler handler) {
        CKServiceParamApiUserPinChange params = new CKServiceParamApiUserPinChange();
        params.setNewPinSm3Hex(newPinHex);
        params.setOldPinSm3Hex(oldPinHex);
        params.setUserToken(userToken);
        //创建请求
        JsonServiceRequest<CKServiceResponseApiUserPinChange> request = new JsonServiceRequest<>(CKServiceResponseApiUserPinChange.class);
        request.setHandler(handler);
        //设置请求参数
        request.setParam(params);
        request.doRequest();
        return request.parseResponse();
    }

    /**
     * Resolves a user UID from a QR code identity, sending the request to baseUrl rather than the
     * default endpoint.
     */
    @Override
    public final CKServiceResponseApiUserUidGet getUserUid(String qrCodeIdentity, String baseUrl, Handler handler) {
        CKServiceParamApiUserUidGet params = new CKServiceParamApiUserUidGet();
        params.setQrCodeIdentity(qrCodeIdentity);
        //创建请求
        JsonServiceRequest<CKServiceResponseApiUserUidGet> request = new JsonServiceRequest<>(CKServiceResponseApiUserUidGet.class);
        request.baseUrl = baseUrl;
        request.setHandler(handler);
        //设置请求参数
        request.setParam(params);
        request.doRequest();
        return request.parseResponse();
    }

    /**
     * Same fields and the same userType rule as registerPushMsg, sent as the unregister request.
     * Both the user-type constants and the platform constant come from
     * CKServiceParamPushMsgRegister.
     */
    @Override
    public final CKServiceResponsePushMsgUnregister unregisterPushMsg(Integer authorizedUserId, String token, Certificate cert) throws PkiException {
        CKServiceParamPushMsgUnregister params = new CKServiceParamPushMsgUnregister();
        params.setCert(new CKServiceCert(cert));
        params.setAuthorizedUserId(authorizedUserId);
        params.setUserType(authorizedUserId == null || authorizedUserId == 0
                ? CKServiceParamPushMsgRegister.TYPE_CERT_USER
                : CKServiceParamPushMsgRegister.TYPE_AUTH_USER);
        params.setPlatform(CKServiceParamPushMsgRegister.ANDROID);
        params.setDeviceToken(token);
        //创建请求
        JsonServiceRequest<CKServiceResponsePushMsgUnregister> request = new JsonServiceRequest<>(CKServiceResponsePushMsgUnregister.class);
        request.setHandler(null);
        //设置请求参数
        request.setParam(params);
        request.doRequest();
        return request.parseResponse();
    }

    /**
     * Asks for the status of a QR code identity. Each call builds a new request, so repeated
     * status checks share no state.
     */
    @Override
    public final CKServiceResponseApiQRCodeStatus getQrCodeStatus(String qrCodeIdentity, Handler handler) {
        CKServiceParamApiQRCodeStatus params = new CKServiceParamApiQRCodeStatus();
        params.setQrCodeIdentity(qrCodeIdentity);
        //创建请求
        JsonServiceRequest<CKServiceResponseApiQRCodeStatus> request = new JsonServiceRequest<>(CKServiceResponseApiQRCodeStatus.class);
        request.setHandler(handler);
        //设置请求参数
        request.setParam(params);
        request.doRequest();
        return request.parseResponse();
    }

    /**
     * Lists authorized users using only the certificate, with no token or paging values, unlike
     * listAuthorizedUsers.
     */
    @Override
    public final CKServiceResponseAuthorizedUserListAuthorized listAuthorizedUsersByCert(Certificate cert, Handler handler) throws PkiException {
        CKServiceParamAuthorizedUserListAuthorized params = new CKServiceParamAuthorizedUserListAuthorized();
        params.setCert(new CKServiceCert(cert));
        //创建请求
        JsonServiceRequest<CKServiceResponseAuthorizedUserListAuthorized> request = new JsonServiceRequest<>(CKServiceResponseAuthorizedUserListAuthorized.class);
        request.setHandler(handler);
        //设置请求参数
        request.setParam(params);
        request.doRequest();
        return request.parseResponse();
    }

    /**
     * Queries for a software update. service becomes appName, version stays version and
     * patchVersion becomes platformVersion, while the platform is always 1. Here setParam runs
     * before setHandler, the reverse of the other methods; both still come before doRequest.
     */
    @Override
    public final CKServiceResponseSoftwareUpdateQuery querySoftwareUpdate(@NonNull String version, @NonNull String patchVersion, @NonNull String service, Handler handler) {
        CKServiceParamSoftwareUpdateQuery params = new CKServiceParamSoftwareUpdateQuery();
        params.setAppName(service);
        params.setPlatform(1);
        params.setPlatformVersion(patchVersion);
        params.setVersion(version);
        //创建请求
        JsonServiceRequest<CKServiceResponseSoftwareUpdateQuery> request = new JsonServiceRequest<>(CKServiceResponseSoftwareUpdateQuery.class);
        request.setParam(params);
        request.setHandler(handler);
        request.doRequest();
        return request.parseResponse();
    }

    /**
     * Fetches the device-registration type bit value for a certificate. Unlike
     * getUserRegistLoginTypeBitValue, it sends no device ID and reads no local account.
     */
    @Override
    public final CKServiceResponseApiUserDeviceRegistTypeBitValue getUserDeviceRegistTypeBitValue(Certificate cert, Handler handler) throws PkiException {
        CKServiceParamApiUserDeviceRegistTypeBitValue params = new CKServiceParamApiUserDeviceRegistTypeBitValue();
        params.setCert(new CKServiceCert(cert));
        //创建请求
        JsonServiceRequest<CKServiceResponseApiUserDeviceRegistTypeBitValue> request = new JsonServiceRequest<>(CKServiceResponseApiUserDeviceRegistTypeBitValue.class);
        request.setHandler(handler);
        //设置请求参数
        request.setParam(params);
        request.doRequest();
        return request.parseResponse();
    }

    /**
     * Retrieves the seal for a user token. It is the counterpart of uploadSeal but sends only the
     * token.
     */
    @Override
    public final CKServiceResponseSealDownload downloadSeal(String userToken, Handler handler) {
        CKServiceParamSealDownload params = new CKServiceParamSealDownload();
        params.setUserToken(userToken);
        //创建请求
        JsonServiceRequest<CKServiceResponseSealDownload> request = new JsonServiceRequest<>(CKServiceResponseSealDownload.class);
        request.setHandler(handler);
        //设置请求参数
        request.setParam(params);
        request.doRequest();
        return request.parseResponse();
    }

    /**
     * Checks the status of a user token, sending the token as the only field with the caller's
     * Handler.
     */
    @Override
    public final CKServiceResponseApiCheckTokenStatus checkTokenStatus(String userToken, Handler handler) throws PkiException {
        CKServiceParamApiCheckTokenStatus params = new CKServiceParamApiCheckTokenStatus();
        params.setUserToken(userToken);
        //创建请求
        JsonServiceRequest<CKServiceResponseApiCheckTokenStatus> request = new JsonServiceRequest<>(CKServiceResponseApiCheckTokenStatus.class);
        request.setHandler(handler);
        //设置请求参数
        request.setParam(params);
        request.doRequest();
        return request.parseResponse();
    }

    /**
     * The tokenSign argument is sent in the userToken field, and nothing else is added to the
     * params.
     */
    @Override
    public final CKServiceResponseApiGetOprInfo getOprInfo(String tokenSign, Handler handler) throws PkiException {
        CKServiceParamApiGetOprInfo params = new CKServiceParamApiGetOprInfo();
        params.setUserToken(tokenSign);
        //创建请求
        JsonServiceRequest<CKServiceResponseApiGetOprInfo> request = new JsonServiceRequest<>(CKServiceResponseApiGetOprInfo.class);
        request.setHandler(handler);
        //设置请求参数
        request.setParam(params);
        request.doRequest();
        return request.parseResponse();
    }

    /**
     * Fetches authorized-user configuration by user UID. The UID is the only field sent, with the
     * caller's Handler and the default base URL.
     */
    @Override
    public final CKServiceResponseAuthorizedUserConfig getAuthorizedUserConfig(String userUid, Handler handler) throws PkiException {
        CKServiceParamAuthorizedUserConfig params = new CKServiceParamAuthorizedUserConfig();
        params.setUserUid(userUid);
        //创建请求
        JsonServiceRequest<CKServiceResponseAuthorizedUserConfig> request = new JsonServiceRequest<>(CKServiceResponseAuthorizedUserConfig.class);
        request.setHandler(handler);
        //设置请求参数
        request.setParam(params);
        request.doRequest();
        return request.parseResponse();
    }
}
