/*
 * Holds the request for re-authorizing several users in one call: the certificate, the ids of the
 * users to re-authorize and a user token, sent to a fixed resource path.
 */
package net.belrerix.pki.cloudkey.model.pojo;

import java.util.List;

public class CKServiceParamBatchReauthorizedUser extends CKServiceParam {
	private static final String BELRERIX_CK_RESOURCE_PATH_AUTHORIZED_BATCH_REAUTH = "cloudkeyserver/authorizeduser/reauthorized/batch";
	private CKServiceCert cert;
	/**
	 * The setter stores the caller's list object, not a copy, so changing that list after the
	 * setter runs also changes the request.
	 */
	private List<Integer> reauthorizedUserIds;
	private String userToken;
	
	public CKServiceCert getCert() {
		return cert;
	}
	
	public List<Integer> getReauthorizedUserIds() {
		return reauthorizedUserIds;
	}
	
	public String getResourcePath() {
		return BELRERIX_CK_RESOURCE_PATH_AUTHORIZED_BATCH_REAUTH;
	}
	
	public String getUserToken() {
		return userToken;
	}
	
	public void setCert(CKServiceCert cert) {
		this.cert = cert;
	}
	
	public void setReauthorizedUserIds(List<Integer> reauthorizedUserIds) {
		this.reauthorizedUserIds = reauthorizedUserIds;
	}
	
	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}
}
