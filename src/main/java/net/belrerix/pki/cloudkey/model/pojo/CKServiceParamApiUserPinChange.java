/*
 * Holds the old PIN, new PIN and user token for the PIN change request and returns that path. Each
 * PIN has two setters: the plain one hashes through DeviceInfoUtil.computeHashHex, and the Sm3Hex
 * one stores a given hex string unchanged. For each PIN, the setter called last decides the value.
 */
package net.belrerix.pki.cloudkey.model.pojo;

import java.io.UnsupportedEncodingException;

import net.belrerix.pki.cloudkey.utility.DeviceInfoUtil;

public class CKServiceParamApiUserPinChange extends CKServiceParam {

    public static final String BELRERIX_CK_RESOURCE_PATH_API_USER_PIN_CHANGE = "cloudkeyserver/api/user/pin/change";

    private String oldPin;
    private String newPin;
    private String userToken;

    public String getOldPin() {
        return oldPin;
    }

    /**
     * UTF-8 encodes the PIN and stores the hex hash from DeviceInfoUtil.computeHashHex. On an
     * encoding failure the trace is printed and oldPin keeps its earlier value; a null pin throws
     * NullPointerException.
     */
    public void setOldPin(String pin) {
        try {
            this.oldPin = DeviceInfoUtil.computeHashHex(pin.getBytes( "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }
    /**
     * For a caller that already holds the hex hash; no hashing is applied.
     */
    public void setOldPinSm3Hex(String oldPin) {
            this.oldPin = oldPin;
    }

    public String getNewPin() {
        return newPin;
    }

    /**
     * Same steps as setOldPin, writing newPin instead.
     */
    public void setNewPin(String pin) {
        try {
            this.newPin = DeviceInfoUtil.computeHashHex(pin.getBytes( "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    /**
     * Stores the hex hash unchanged.
     */
    public void setNewPinSm3Hex(String newPin) {
        this.newPin = newPin;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    @Override
    public String getResourcePath(){
        return BELRERIX_CK_RESOURCE_PATH_API_USER_PIN_CHANGE;
    }
}
