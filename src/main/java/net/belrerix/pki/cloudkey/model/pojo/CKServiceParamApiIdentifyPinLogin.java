/*
 * Holds the QR code identity, device id and PIN for the PIN login request and returns its fixed
 * path from getResourcePath. The PIN can be set by setUserPin, which hashes plain text, or by
 * setUserPinSm3Hex, which stores a hex string as given; whichever runs last wins.
 */
package net.belrerix.pki.cloudkey.model.pojo;

import java.io.UnsupportedEncodingException;

import net.belrerix.pki.Hash;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.encoding.Hex;

/**
 * @Description 用户固定码登录接口请求数据结构
 */
public class CKServiceParamApiIdentifyPinLogin extends CKServiceParam {

    public static final String BELRERIX_CK_RESOURCE_PATH_API_IDENTIFY_PIN_LOGIN = "cloudkeyserver/api/identity/pin/login";
    private String qrCodeIdentity;
    private String deviceId;
    private String userPin;

    public String getQrCodeIdentity() {
        return qrCodeIdentity;
    }

    public void setQrCodeIdentity(String qrCodeIdentity) {
        this.qrCodeIdentity = qrCodeIdentity;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getUserPin() {
        return userPin;
    }

    /**
     * Encodes the PIN as UTF-8, hashes it with Hash.computeHash under algorithm constant 28672 and
     * hex-encodes the digest. If hashing or encoding fails, the trace is printed and userPin is
     * overwritten with null. A null pin throws NullPointerException, which neither catch handles.
     */
    public void setUserPin(String pin) {
        String sm3Hex =  null;
        try {
            sm3Hex = Hex.encode(true,
                    Hash.computeHash(28672, pin.getBytes("utf-8")));
        } catch (PkiException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        this.userPin = sm3Hex;
    }

    /**
     * Stores the argument with no hashing, so it must already be the hex digest.
     */
    public void setUserPinSm3Hex(String userPin) {
        this.userPin =  userPin;
    }
    @Override
    public String getResourcePath(){
        return BELRERIX_CK_RESOURCE_PATH_API_IDENTIFY_PIN_LOGIN;
    }

}
