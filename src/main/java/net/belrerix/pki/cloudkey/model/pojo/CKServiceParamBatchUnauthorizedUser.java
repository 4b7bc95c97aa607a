/*
 * Holds the request for removing authorization from several users in one call: the certificate,
 * their ids and a user token, sent to a fixed resource path.
 */
package net.belrerix.pki.cloudkey.model.pojo;

import java.util.List;

public class CKServiceParamBatchUnauthorizedUser extends CKServiceParam {
	private static final String BELRERIX_CK_RESOURCE_PATH_AUTHORIZED_BATCH_UNAUTH = "cloudkeyserver/authorizeduser/unauthorized/batch";
	
	private CKServiceCert cert;
	/**
	 * The setter stores the caller's list object, not a copy, and does not check for null or an
	 * empty list.
	 */
	private List<Integer> unauthorizedUserIds;
	private String userToken;
	
	public CKServiceCert getCert() {
		return cert;
	}
	
	public String getResourcePath() {
		return BELRERIX_CK_RESOURCE_PATH_AUTHORIZED_BATCH_UNAUTH;
	}
	
	public List<Integer> getUnauthorizedUserIds() {
		return unauthorizedUserIds;
	}
	
	public String getUserToken() {
		return userToken;
	}
	
	public void setCert(CKServiceCert cert) {
		this.cert = cert;
	}
	
	public void setUnauthorizedUserIds(List<Integer> unauthorizedUserIds) {
		this.unauthorizedUserIds = unauthorizedUserIds;
	}
	
	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}
	
}
