/*
 * Holds the acknowledgement that a push message reached the device: the certificate, the device
 * token, the authorized user id and the user type, sent to a fixed resource path.
 */
package net.belrerix.pki.cloudkey.model.pojo;

public class CKServiceParamPushMsgRecvConfirm extends CKServiceParam {

	private static final String BELRERIX_CK_RESOURCE_PATH_API_PUSH_MSG_CONFIRM = "cloudkeyserver/push/certcontent/app/login/message/confirm/1CKV12";
	
	CKServiceCert cert;
	String deviceToken;
	/**
	 * Unlike the login requests, which use a plain int, this id and userType are boxed Integers,
	 * so either can be left null.
	 */
	Integer authorizedUserId;
	Integer userType;
	
	public Integer getAuthorizedUserId() {
		return authorizedUserId;
	}
	public CKServiceCert getCert() {
		return cert;
	}
	public String getDeviceToken() {
		return deviceToken;
	}
	public String getResourcePath() {
		return BELRERIX_CK_RESOURCE_PATH_API_PUSH_MSG_CONFIRM;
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
	public void setUserType(Integer userType) {
		this.userType = userType;
	}
	
}
