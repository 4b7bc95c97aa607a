/*
 * Holds a certificate, device id, authorized user id and type for the registration login type bit
 * value request and returns that path. The id and type fields are primitive ints, so unset values
 * read 0 rather than null.
 */
package net.belrerix.pki.cloudkey.model.pojo;

/**
 * @Description 查询登录类型
 */
public class CKServiceParamApiUserRegistLoginTypeBitValue extends CKServiceParam {
    public static final String BELRERIX_CK_RESOURCE_PATH_API_USER_REGIST_LOGIN_TYPE_BIT_VALUE = "cloudkeyserver/api/user/regist/logintypebitvalue";


    private CKServiceCert cert;

    /**
     * Null until setDeviceId is called.
     */
    private String deviceId;

    /**
     * Reads 0 when setAuthorizedUserId has not been called, which looks the same as a real id of
     * 0.
     */
    private int authorizedUserId;

    private int type;


    public int getAuthorizedUserId() {
        return authorizedUserId;
    }

    public void setAuthorizedUserId(int authorizedUserId) {
        this.authorizedUserId = authorizedUserId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public CKServiceCert getCert() {
        return cert;
    }

    public void setCert(CKServiceCert cert) {
        this.cert = cert;
    }

    @Override
    public String getResourcePath(){
        return BELRERIX_CK_RESOURCE_PATH_API_USER_REGIST_LOGIN_TYPE_BIT_VALUE;
    }
}
