/*
 * Holds the face data bind request: QR code identity, the scanner's certificate, face image
 * strings, user type, authorized user id and face type, and returns the face data bind path. Every
 * setter stores its value as given, so limits in the field comments, such as one or three faces,
 * are not enforced here.
 */
package net.belrerix.pki.cloudkey.model.pojo;

import java.util.List;

/**
 * @Description 绑定人脸接口请求参数结构
 */
public class CKServiceParamApiIdentityFaceDataBind extends CKServiceParam {

    public static final String BELRERIX_CK_RESOURCE_PATH_API_IDENTITY_FACE_DATA_BIND = "cloudkeyserver/api/identity/facedata/bind";

    /**
     * 扫描二维码获得, 必填
     */
    private String qrCodeIdentity;
    /**
     * 扫码者身份证书 , 必填
     */
    private CKServiceCert cert;
    /**
     * 绑定人脸列表，1（默认）：单人脸照，允许1个。 2：多人脸照, 允许3个  , 必填
     */
    private List< String > faceDataArray;
    /**
     * 用户类型，如果不填默认为1，0：模式区别用户，1：业务区别用户
     */
    private int userType ;
    /**
     * 扫码获得, 必填
     */
    private int authorizedUserId;

    /**
     * Reads 0 until setFaceType is called.
     */
    private int faceType;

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
    public List< String > getFaceDataArray() {
        return faceDataArray;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show up in this request.
     */
    public void setFaceDataArray(List< String > faceDataArray) {
        this.faceDataArray = faceDataArray;
    }
    public int getUserType() {
        return userType;
    }

    /**
     * Without this call userType stays at the int default 0, which the field comment lists as a
     * separate user type, not the default 1.
     */
    public void setUserType(int userType) {
        this.userType = userType;
    }
    public int getAuthorizedUserId() {
        return authorizedUserId;
    }

    /**
     * Primitive int, so an id that was never set reads as 0.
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

    @Override
    public String getResourcePath(){
        return BELRERIX_CK_RESOURCE_PATH_API_IDENTITY_FACE_DATA_BIND;
    }
}
