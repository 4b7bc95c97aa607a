/*
 * Holds the request for logging an authorized user in with a PIN, sent to a fixed resource path.
 * The PIN itself is never kept. setUserPin stores a hex hash of it, and setUserPinSm3Hex stores a
 * value the caller has already prepared. Both setters write the same field, so the later call
 * wins.
 */
package net.belrerix.pki.cloudkey.model.pojo;

import java.io.UnsupportedEncodingException;

import net.belrerix.pki.cloudkey.utility.DeviceInfoUtil;

public class CKServiceParamAuthorizedUserPinLogin extends CKServiceParam {
	public static final String BELRERIX_CK_RESOURCE_PATH_AUTHORIZED_USER_PIN_LOGIN = "cloudkeyserver/authorizeduser/pin/login";
	
	private int authorizedUserId;
	private CKServiceCert cert;
	/**
	 * A plain int that stays 0 until it is set. This class does not define which values are
	 * allowed.
	 */
	private int loginUsage;
	private String userPin;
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
		return BELRERIX_CK_RESOURCE_PATH_AUTHORIZED_USER_PIN_LOGIN;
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
			// support UTF-8, so the catch below does not run in practice.
			userPin = DeviceInfoUtil.computeHashHex(pin.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			// If the catch did run, the error would only be printed and userPin would keep its
			// earlier value.
			e.printStackTrace();
		}
		}

	// Stores the given value as is, without hashing
	public void setUserPinSm3Hex(String userPin) {
		// No check or conversion is done here, so the value is sent exactly as the caller gave it.
		this.userPin = userPin;
	}
}
