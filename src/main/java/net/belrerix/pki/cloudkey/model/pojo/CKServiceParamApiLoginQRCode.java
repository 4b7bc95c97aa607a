/*
 * Holds the certificate and login type bit value for the QR code request and returns that
 * request's path.
 */
package net.belrerix.pki.cloudkey.model.pojo;

/**
 * @Description 获取二维码接口 请求参数接口
 */
public class CKServiceParamApiLoginQRCode extends CKServiceParam {

    public static final String BELRERIX_CK_RESOURCE_PATH_API_LOGIN_QRCODE = "cloudkeyserver/api/login/qrcode";

    private CKServiceCert cert;
    /**
     * Boxed Integer, so a bit value that was never set stays null rather than 0.
     */
    private Integer loginTypeBitValue;

    public CKServiceCert getCert() {
        return cert;
    }

    public void setCert(CKServiceCert cert) {
        this.cert = cert;
    }

    public Integer getLoginTypeBitValue() {
        return loginTypeBitValue;
    }

    public void setLoginTypeBitValue(Integer loginTypeBitValue) {
        this.loginTypeBitValue = loginTypeBitValue;
    }

    @Override
    public String getResourcePath(){
        return BELRERIX_CK_RESOURCE_PATH_API_LOGIN_QRCODE;
    }
}
