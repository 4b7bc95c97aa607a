/*
 * Request parameters for fetching a logout token by face data, combining a CKServiceCert, a face
 * data string and three int selectors.
 */
package net.belrerix.pki.cloudkey.model.pojo;

public class CKServiceParamApiGetLogoutTokenByFace extends CKServiceParam {

    private static final String BELRERIX_CK_RESOURCE_PATH_API_LOGOUTTOKNE_BY_FACE = "cloudkeyserver/logout/certcontent/logouttoken/facedata";

    public CKServiceParamApiGetLogoutTokenByFace() {
    }

    /**
     * These three int fields are primitives and read 0 when never set, so an unset
     * authorizedUserId, faceType or userType can't be told apart from an explicit 0.
     */
    int                         authorizedUserId;
    CKServiceCert               cert;
    /**
     * faceData holds a single string, unlike the list that CKServiceParamApiCertApply carries.
     */
    String                      faceData;
    int                         faceType;
    int                         userType;

    public int getAuthorizedUserId() {
        return authorizedUserId;
    }

    public CKServiceCert getCert() {
        return cert;
    }

    public String getFaceData() {
        return faceData;
    }

    public int getFaceType() {
        return faceType;
    }

    @Override
    public String getResourcePath() {
        return BELRERIX_CK_RESOURCE_PATH_API_LOGOUTTOKNE_BY_FACE;
    }

    public int getUserType() {
        return userType;
    }

    public void setAuthorizedUserId(int authorizedUserId) {
        this.authorizedUserId = authorizedUserId;
    }

    public void setCert(CKServiceCert cert) {
        this.cert = cert;
    }

    public void setFaceData(String faceData) {
        this.faceData = faceData;
    }

    public void setFaceType(int faceType) {
        this.faceType = faceType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }
}
