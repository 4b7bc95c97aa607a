/*
 * Request parameters for logging in with a phone validation code: fixed resource path,
 * certificate, login usage, login type and the code itself. Unlike the PIN in
 * CKServiceParamUserDoLogin, the code is stored exactly as given with no hashing. The boxed
 * Integer fields stay null until set, so an unset usage or type reads as null rather than 0.
 */
package net.belrerix.pki.cloudkey.model.pojo;

public class CKServiceParamUserLoginPhoneValidCode extends CKServiceParam {

    private final static String BELRERIX_CK_RESOURCE_PATH_USER_LOGIN_PHONEVALIDCODE = "cloudkeyserver/user/login/phonevalidcode";
    @Override
    public String getResourcePath() {
        return BELRERIX_CK_RESOURCE_PATH_USER_LOGIN_PHONEVALIDCODE;
    }

    private Integer loginUsage;
    private Integer userLoginType;
    private CKServiceCert cert;
    private String phoneValidCode;

    public CKServiceCert getCert() {
        return cert;
    }

    public Integer getLoginUsage() {
        return loginUsage;
    }

    public String getPhoneValidCode() {
        return phoneValidCode;
    }

    public Integer getUserLoginType() {
        return userLoginType;
    }

    public void setCert(CKServiceCert cert) {
        this.cert = cert;
    }

    public void setLoginUsage(Integer loginUsage) {
        this.loginUsage = loginUsage;
    }

    public void setPhoneValidCode(String phoneValidCode) {
        this.phoneValidCode = phoneValidCode;
    }

    public void setUserLoginType(Integer userLoginType) {
        this.userLoginType = userLoginType;
    }
}
