/*
 * Holds the request for the SMS login verify step: the authorized user id, the certificate and
 * validCode, all sent to a fixed resource path.
 */
package net.belrerix.pki.cloudkey.model.pojo;

public class CKServiceParamAuthorizedUserSmsLoginVerify extends CKServiceParam {
	public static final String BELRERIX_CK_RESOURCE_PATH_AUTHORIZED_USER_SMS_LOGIN_VERIFY = "cloudkeyserver/authorizeduser/smsvalidcode/login/verify";
	private int authorizedUserId;
	private CKServiceCert cert;
	/**
	 * Stored exactly as given. No trimming, format check or null check is done before it is sent.
	 */
	private String validCode;
	public int getAuthorizedUserId() {
		return authorizedUserId;
	}
	public CKServiceCert getCert() {
		return cert;
	}
	public String getResourcePath() {
		return BELRERIX_CK_RESOURCE_PATH_AUTHORIZED_USER_SMS_LOGIN_VERIFY;
	}
	public String getValidCode() {
		return validCode;
	}
	public void setAuthorizedUserId(int authorizedUserId) {
		this.authorizedUserId = authorizedUserId;
	}
	public void setCert(CKServiceCert cert) {
		this.cert = cert;
	}
	public void setValidCode(String validCode) {
		this.validCode = validCode;
	}
}
