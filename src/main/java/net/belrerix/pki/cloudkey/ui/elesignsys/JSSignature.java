/*
 * Success payload for the page; fastjson writes it through its getters as cloudKeyUserId, userType
 * and signature.
 */
package net.belrerix.pki.cloudkey.ui.elesignsys;

public class JSSignature {
	String cloudKeyUserId;
	int userType;
	String signature;

	public String getCloudKeyUserId() {
		return cloudKeyUserId;
	}

	public String getSignature() {
		return signature;
	}

	public int getUserType() {
		return userType;
	}

	public void setCloudKeyUserId(String cloudKeyUserId) {
		this.cloudKeyUserId = cloudKeyUserId;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}
}
