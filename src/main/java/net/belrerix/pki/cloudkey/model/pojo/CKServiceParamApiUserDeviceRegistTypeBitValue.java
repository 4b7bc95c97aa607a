/*
 * Carries a certificate for the device registration type bit value request and returns that path.
 */
package net.belrerix.pki.cloudkey.model.pojo;

/**
 * 解析扫描得到的证书，该证书适用的扫码类型的接口
 */
public class CKServiceParamApiUserDeviceRegistTypeBitValue extends CKServiceParam {

    public static final String BELRERIX_CK_RESOURCE_PATH_API_USER_DEVICE_REGIST_TYPE_BIT_VALUE = "cloudkeyserver/api/user/device/registtypebitvalue";

    /**
     * The certificate reference is stored as passed, so later changes to that object appear in
     * this request.
     */
    private  CKServiceCert cert;

    public CKServiceCert getCert() {
        return cert;
    }

    public void setCert(CKServiceCert cert) {
        this.cert = cert;
    }

    @Override
    public String getResourcePath(){
        return BELRERIX_CK_RESOURCE_PATH_API_USER_DEVICE_REGIST_TYPE_BIT_VALUE;
    }
}
