/*
 * Holds the face data login request: QR code identity, certificate, one face data string, user
 * type, authorized user id, face type and an optional PIN, and returns the face data login path.
 * Both PIN setters store their argument unchanged, so any hashing must be done by the caller
 * before either is called.
 */
package net.belrerix.pki.cloudkey.model.pojo;

public class CKServiceParamApiIdentityFaceDataLogin extends CKServiceParam {

    public static final String BELRERIX_CK_RESOURCE_PATH_API_IDENTITY_FACE_DATA_LOGIN = "cloudkeyserver/api/identity/facedata/login";

    /**
     * 扫描二维码获得, 必填
     */
    private String qrCodeIdentity;
    /**
     * 扫码者身份证书, 必填
     */
    private CKServiceCert cert;
    /**
     * 用户面容数据列表, 必填
     */
    private String faceData;
    /**
     * 扫码者用户类型，如果不填默认为1，0身份区别用户，1业务区别用户
     */
    private int userType ;
    /**
     * 扫码获得, 必填
     */
    private int authorizedUserId;
    /**
     *  扫码获得
     */
    private int faceType;
    /**
     *  扫码获得,若获取的人脸支持固定码，可选
     */
    private String userPin;
    public String getQrCodeIdentity() {
        return qrCodeIdentity;
    }

    public void setQrCodeIdentity(String qrCodeIdentity) {
        this.qrCodeIdentity = qrCodeIdentity;
    }

    public CKServiceCert getCert() {
        return cert;
    }

    public void setCert(CKServiceCert cert) {
        this.cert = cert;
    }

    public String getFaceData() {
        return faceData;
    }

    public void setFaceData(String faceData) {
        this.faceData = faceData;
    }

    public int getUserType() {
        return userType;
    }

    /**
     * The int field starts at 0; the default of 1 named in the field comment is not applied by
     * this class.
     */
    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getAuthorizedUserId() {
        return authorizedUserId;
    }

    /**
     * Primitive int, so an unset id reads as 0.
     */
    public void setAuthorizedUserId(int authorizedUserId) {
        this.authorizedUserId = authorizedUserId;
    }

    public int getFaceType() {
        return faceType;
    }

    public void setFaceType(int faceType) {
        this.faceType = faceType;
    }

    public String getUserPin() {
        return userPin;
    }

    /**
     * Stores the argument as given, with the same effect as setUserPinSm3Hex; no hash is applied
     * here, unlike setUserPin in the PIN login and face login requests.
     */
    public void setUserPin(String userPin) {
        this.userPin = userPin;
    }

    /**
     * Either PIN setter replaces the value written by the other.
     */
    public void setUserPinSm3Hex(String userPin) {
        this.userPin = userPin;
    }

    @Override
    public String getResourcePath(){
        return BELRERIX_CK_RESOURCE_PATH_API_IDENTITY_FACE_DATA_LOGIN;
    }
}
