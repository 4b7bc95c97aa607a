/*
 * Request parameters for changing a user PIN: certificate, user token, and both the old and the
 * new PIN. The two PIN setters hash and hex-encode their input the same way setUserPin does in
 * CKServiceParamUserDoLogin. The token and certificate are stored as given.
 */
package net.belrerix.pki.cloudkey.model.pojo;

import java.io.UnsupportedEncodingException;

import net.belrerix.pki.Hash;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.encoding.Hex;

public class CKServiceParamUserPinChange extends CKServiceParam {

    private final static String BELRERIX_CK_RESOURCE_PATH_USER_PIN_CHANGE = "cloudkeyserver/user/pin/change";
    @Override
    public String getResourcePath() {
        return BELRERIX_CK_RESOURCE_PATH_USER_PIN_CHANGE;
    }

    private CKServiceCert cert;
    private String newPin;
    private String oldPin;
    private String userToken;

    public CKServiceCert getCert() {
        return cert;
    }

    public String getNewPin() {
        return newPin;
    }

    public String getOldPin() {
        return oldPin;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setCert(CKServiceCert cert) {
        this.cert = cert;
    }

    /**
     * Clears newPin first, so a failed hash leaves null rather than an earlier digest. On success
     * the field holds the hex of Hash.computeHash(28672, ...) over the UTF-8 bytes. Exceptions are
     * only printed, and a null pin throws NullPointerException from getBytes.
     */
    public void setNewPin(String pin) {
        this.newPin = null;
        try {
            this.newPin = Hex.encode(true, Hash.computeHash(28672, pin.getBytes("utf-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (PkiException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same steps as setNewPin, but writing oldPin.
     */
    public void setOldPin(String pin) {
        this.oldPin = null;
        try {
            this.oldPin = Hex.encode(true, Hash.computeHash(28672, pin.getBytes("utf-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (PkiException e) {
            e.printStackTrace();
        }
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }
}
