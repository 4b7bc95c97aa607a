/*
 * Collects applicant details and a list of face data strings for the certificate apply resource;
 * values pass through the setters unchecked.
 */
package net.belrerix.pki.cloudkey.model.pojo;

import java.util.List;

public class CKServiceParamApiCertApply extends CKServiceParam {

    private static final String BELRERIX_CK_RESOURCE_PATH_API_CERT_APPLY = "cloudkeyserver/cert/apply";

    private String              deviceId;
    private List<String>        faceDataArray;
    private String              identity;
    /**
     * identityType is a primitive int, so it reads 0 when never set and can't be absent, unlike
     * the String fields, which start as null.
     */
    private int                 identityType;
    private String              name;
    private String              phone;
    private String              uid;

    public CKServiceParamApiCertApply() {
    }

    public String getDeviceId() {
        return deviceId;
    }

    public List<String> getFaceDataArray() {
        return faceDataArray;
    }

    public String getIdentity() {
        return identity;
    }

    public int getIdentityType() {
        return identityType;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    @Override
    public String getResourcePath() {
        return BELRERIX_CK_RESOURCE_PATH_API_CERT_APPLY;
    }

    public String getUid() {
        return uid;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * The list reference is stored as given, so later changes to the caller's list show through
     * getFaceDataArray.
     */
    public void setFaceDataArray(List<String> faceDataArray) {
        this.faceDataArray = faceDataArray;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public void setIdentityType(int identityType) {
        this.identityType = identityType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
