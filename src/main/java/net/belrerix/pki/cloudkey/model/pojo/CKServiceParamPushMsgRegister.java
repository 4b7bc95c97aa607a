/*
 * Holds the request for subscribing a device to push messages: the certificate, device token,
 * platform, user type and authorized user id, sent to a fixed resource path. The public constants
 * give the values this class defines for platform and userType. The setters take any Integer,
 * though, including null.
 */
package net.belrerix.pki.cloudkey.model.pojo;

public class CKServiceParamPushMsgRegister extends CKServiceParam {
	/**
	 * A boxed Integer, so it can go straight to setPlatform. It is the only platform value defined
	 * here.
	 */
	public static final Integer ANDROID = 1;
	private static final String BELRERIX_CK_RESOURCE_PATH_API_PUSH_MSG_REGISTER = "cloudkeyserver/push/certcontent/app/subscribe/1CKV12";
	/**
	 * The codes for setUserType. Both are boxed Integers, so they can be passed to the setter
	 * without conversion.
	 */
	public static final Integer TYPE_CERT_USER = 0, TYPE_AUTH_USER = 1;
	
	CKServiceCert cert;
	String deviceToken;
	/**
	 * Nothing checks this value against ANDROID, so any Integer or null is stored.
	 */
	Integer platform;
	Integer userType;
	Integer authorizedUserId;
	
	public Integer getAuthorizedUserId() {
		return authorizedUserId;
	}
	
	public CKServiceCert getCert() {
		return cert;
	}
	public String getDeviceToken() {
		return deviceToken;
	}
	
	public Integer getPlatform() {
		return platform;
	}
	
	public String getResourcePath() {
		return BELRERIX_CK_RESOURCE_PATH_API_PUSH_MSG_REGISTER;
	}
	
	public Integer getUserType() {
		return userType;
	}
	
	public void setAuthorizedUserId(Integer authorizedUserId) {
		this.authorizedUserId = authorizedUserId;
	}
	
	public void setCert(CKServiceCert cert) {
		this.cert = cert;
	}
	
	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}
	
	public void setPlatform(Integer platform) {
		this.platform = platform;
	}
	
	public void setUserType(Integer userType) {
		this.userType = userType;
	}
	
}
