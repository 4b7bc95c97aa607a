/*
 * Request parameters for the user login call, with a fixed resource path and fields for login
 * usage, login type, certificate, PIN digest, QR commit domain and signing algorithm. setUserPin
 * and setUserPinSm3Hex both write userPin: the first hashes its input and the second stores it as
 * given, so whichever runs last decides the value.
 */
package net.belrerix.pki.cloudkey.model.pojo;

import java.io.UnsupportedEncodingException;

import net.belrerix.pki.Hash;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.encoding.Hex;

public class CKServiceParamUserDoLogin extends CKServiceParam {

    private final static String BELRERIX_CK_RESOURCE_PATH_USER_DOLOGIN = "cloudkeyserver/user/dologin";
    @Override
    public String getResourcePath() {
        return BELRERIX_CK_RESOURCE_PATH_USER_DOLOGIN;
    }

    private Integer loginUsage;
    private Integer userLoginType;
    private CKServiceCert cert;
    private String userPin;
    private String qrCodeCommitDomain;
    private Integer signAlgo;

    public CKServiceCert getCert() {
        return cert;
    }

    public Integer getLoginUsage() {
        return loginUsage;
    }

    public String getQrCodeCommitDomain() {
        return qrCodeCommitDomain;
    }

    public Integer getSignAlgo() {
        return signAlgo;
    }

    public Integer getUserLoginType() {
        return userLoginType;
    }

    public String getUserPin() {
        return userPin;
    }

    public void setCert(CKServiceCert cert) {
        this.cert = cert;
    }

    public void setLoginUsage(Integer loginUsage) {
        this.loginUsage = loginUsage;
    }

    public void setQrCodeCommitDomain(String qrCodeCommitDomain) {
        this.qrCodeCommitDomain = qrCodeCommitDomain;
    }

    public void setSignAlgo(Integer signAlgo) {
        this.signAlgo = signAlgo;
    }

    public void setUserLoginType(Integer userLoginType) {
        this.userLoginType = userLoginType;
    }

    /**
     * Hashes the UTF-8 bytes of pin with Hash.computeHash(28672, ...) and stores the hex encoding
     * of the result. On either caught exception the stack trace is printed and userPin becomes
     * null, replacing any earlier value. A null pin throws NullPointerException from getBytes, and
     * neither catch handles it.
     */
    public void setUserPin(String pin) {
        String sm3Pin;
        try {
            byte[] sm3 = Hash.computeHash(28672, pin.getBytes("utf-8"));
            sm3Pin = Hex.encode(true, sm3);
        } catch (PkiException e) {
            e.printStackTrace();
            sm3Pin = null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            sm3Pin = null;
        }

        this.userPin = sm3Pin;
    }

    /**
     * Stores the string unchanged, with no hashing or format check.
     */
    public void setUserPinSm3Hex(String userPin) {
        this.userPin = userPin;
    }
}
