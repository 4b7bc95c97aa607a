/*
 * Holds the request for unsubscribing a device from push messages. It has the same fields and
 * constants as the subscribe request, but getResourcePath returns the unsubscribe path.
 */
package net.belrerix.pki.cloudkey.model.pojo;

public class CKServiceParamPushMsgUnregister extends CKServiceParam {
	/**
	 * A boxed Integer for setPlatform. It is the only platform value this class defines.
	 */
	public static final Integer ANDROID = 1;
	private static final String BELRERIX_CK_RESOURCE_PATH_API_PUSH_MSG_UNREGISTER = "cloudkeyserver/push/certcontent/app/unsubscribe/1CKV12";
	/**
	 * The codes for setUserType. They are the same values as in the subscribe request, so one
	 * device is described the same way for both calls.
	 */
	public static final Integer TYPE_CERT_USER = 0, TYPE_AUTH_USER = 1;

	CKServiceCert cert;
	String deviceToken;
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
		return BELRERIX_CK_RESOURCE_PATH_API_PUSH_MSG_UNREGISTER;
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
