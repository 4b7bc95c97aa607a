/*
 * Gives the device package one static method per cloud-key server request, each passing its
 * arguments unchanged to a single CloudKeyService2 created when the class loads. None of the
 * methods adds checks, retries or state of its own. The work done and the use made of the Handler
 * argument belong to CloudKeyServiceClient. A PkiException thrown there reaches the caller
 * untouched, and each method returns the typed response object it gets back.
 */
package net.belrerix.pki.cloudkey.device;

import android.os.Handler;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.cloudkey.model.CloudKeyService2;
import net.belrerix.pki.cloudkey.model.CloudKeyServiceClient;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiDeviceLoginCheck;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiDeviceRegisterCheck;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiIdentifyPinBind;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiIdentifyPinLogin;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseApiUserLoginTypeBitValue;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseCertSearch;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponsePkiSign;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseUserDoLogin;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceResponseUserLoginPhoneValidCode;

/**
 * The server calls of the device service, made through one shared client.
 */
final class CloudKeyApiClient {
    /**
     * Built once at class initialisation and shared by every call from every thread, so changing
     * the implementation here changes all nine requests at once.
     */
    private static final CloudKeyService2 api = new CloudKeyServiceClient();

    /**
     * Private and empty so the class is used only through its static methods.
     */
    private CloudKeyApiClient() {
    }

    /**
     * expireMinutes is passed as given; nothing here rejects zero or negative values.
     */
    static CKServiceResponseApiDeviceRegisterCheck checkDeviceRegister(String qrIdentity, int expireMinutes, String account, Handler handler) throws PkiException {
        return api.deviceRegisterCheck(qrIdentity, expireMinutes, account, handler);
    }

    static CKServiceResponseApiDeviceLoginCheck checkDeviceLogin(String account, int loginType, String deviceId, String uid, Handler handler) throws PkiException {
        return api.deviceLoginCheck(account, loginType, deviceId, uid, handler);
    }

    static CKServiceResponseApiIdentifyPinLogin identifyPinLogin(String account, String qrIdentity, String userToken, String signature, Handler handler) throws PkiException {
        return api.loginWithIdentifyPin(account, qrIdentity, userToken, signature, handler);
    }

    static CKServiceResponseApiIdentifyPinBind identifyPinBind(String account, String qrIdentity, String pinCode, Handler handler) throws PkiException {
        return api.bindIdentifyPin(account, qrIdentity, pinCode, handler);
    }

    static CKServiceResponseCertSearch searchCert(String account, Handler handler) throws PkiException {
        return api.searchCerts(account, handler);
    }

    /**
     * Argument order must match doUserLogin exactly; loginType, expireMinutes and code are all
     * ints, so a swapped pair would still compile.
     */
    static CKServiceResponseUserDoLogin userDoLogin(int loginType, int expireMinutes, String bindFlags, String url, int code, Certificate certificate, Handler handler) throws PkiException {
        return api.doUserLogin(loginType, expireMinutes, bindFlags, url, code, certificate, handler);
    }

    static CKServiceResponseUserLoginPhoneValidCode requestPhoneValidCode(int sendSide, String qrIdentity, Certificate certificate, Handler handler) throws PkiException {
        return api.getUserLoginPhoneValidCode(sendSide, qrIdentity, certificate, handler);
    }

    /**
     * No Base64 encoding happens here; base64TbsData is sent exactly as the caller built it.
     */
    static CKServiceResponsePkiSign pkiSign(String userToken, int keyId, String base64TbsData, Certificate certificate, Handler handler) throws PkiException {
        return api.signPki(userToken, keyId, base64TbsData, certificate, handler);
    }

    static CKServiceResponseApiUserLoginTypeBitValue getUserLoginTypeBitValue(Certificate certificate, Handler handler) throws PkiException {
        return api.getUserLoginTypeBitValue(certificate, handler);
    }
}
