/*
 * Holds the face login request: QR code identity, device id, face data, an optional face type and
 * the PIN, and returns the face login path. faceType is a boxed Integer, so it stays null when
 * unset, unlike the int face types of the bind classes. The PIN is hashed by setUserPin or given
 * pre-hashed through setUserPinSm3Hex.
 */
package net.belrerix.pki.cloudkey.model.pojo;

import java.io.UnsupportedEncodingException;

import net.belrerix.pki.Hash;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.encoding.Hex;

public class CKServiceParamApiIdentityFaceLogin extends CKServiceParam {

    public static final String BELRERIX_CK_RESOURCE_PATH_API_IDENTITY_FACE_LOGIN = "cloudkeyserver/api/identity/face/login";
    private String qrCodeIdentity;
    private String deviceId;
    private String faceData;
    private Integer faceType;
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

    public String getFaceData() {
        return faceData;
    }

    public void setFaceData(String faceData) {
        this.faceData = faceData;
    }

    public Integer getFaceType() {
        return faceType;
    }

    public void setFaceType(Integer faceType) {
        this.faceType = faceType;
    }

    public String getUserPin() {
        return userPin;
    }

    /**
     * UTF-8 encodes the PIN, hashes it with Hash.computeHash under algorithm constant 28672 and
     * hex-encodes the digest. userPin is assigned only after both steps succeed, so after a caught
     * failure it keeps its previous value. A null pin throws NullPointerException, which is not
     * caught.
     */
    public void setUserPin(String pin) {
        try {
            byte[] sm3 = Hash.computeHash(28672, pin.getBytes("utf-8"));
            this.userPin = Hex.encode(true,sm3);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (PkiException e) {
            e.printStackTrace();
        }
    }
    /**
     * Stores an already-hashed value unchanged.
     */
    public void setUserPinSm3Hex(String userPin) {
        this.userPin =  userPin;
    }
    @Override
    public String getResourcePath(){
       return BELRERIX_CK_RESOURCE_PATH_API_IDENTITY_FACE_LOGIN;
    }
}
