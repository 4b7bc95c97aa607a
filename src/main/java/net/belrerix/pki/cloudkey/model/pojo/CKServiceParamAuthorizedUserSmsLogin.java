/*
 * Holds the request for an authorized user's SMS-code login, sent to a fixed resource path. It
 * carries the user id, the certificate, the login usage and, if set, a PIN value. As in the PIN
 * login request, setUserPin hashes the PIN while setUserPinSm3Hex stores its argument as given.
 * The later of the two calls wins.
 */
package net.belrerix.pki.cloudkey.model.pojo;

import java.io.UnsupportedEncodingException;

import net.belrerix.pki.cloudkey.utility.DeviceInfoUtil;

public class CKServiceParamAuthorizedUserSmsLogin extends CKServiceParam {
	public static final String BELRERIX_CK_RESOURCE_PATH_AUTHORIZED_USER_SMS_LOGIN = "cloudkeyserver/authorizeduser/smsvalidcode/login";
	
	private int authorizedUserId;
	private CKServiceCert cert;
	/**
	 * Starts as null, so getUserPin returns null until one of the two PIN setters runs. The
	 * explicit 0 on loginUsage matches the int default.
	 */
	private String userPin = null;
	private int loginUsage = 0;
	
	public int getAuthorizedUserId() {
		return authorizedUserId;
	}
	public CKServiceCert getCert() {
		return cert;
	}
	public int getLoginUsage() {
		return loginUsage;
	}
	
	public String getResourcePath() {
		return BELRERIX_CK_RESOURCE_PATH_AUTHORIZED_USER_SMS_LOGIN;
	}
	public String getUserPin() {
		return userPin;
	}
	public void setAuthorizedUserId(int authorizedUserId) {
		this.authorizedUserId = authorizedUserId;
	}
	public void setCert(CKServiceCert cert) {
		this.cert = cert;
	}
	public void setLoginUsage(int loginUsage) {
		this.loginUsage = loginUsage;
	}
	
	// Stores the hash of the UTF-8 encoded PIN, not the PIN itself
	public void setUserPin(String pin) {
		try {
			// A null pin throws NullPointerException at this line. Every Java platform must
			// support UTF-8, so the catch does not run in practice.
			userPin = DeviceInfoUtil.computeHashHex(pin.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		}

	// Stores the given value as is, without hashing
	public void setUserPinSm3Hex(String userPin) {
		this.userPin = userPin;
	}
}
