/*
 * Holds the request for authorizing several users in one call: their ids, the certificate and a
 * user token, sent to a fixed resource path.
 */
package net.belrerix.pki.cloudkey.model.pojo;

import java.util.List;

public class CKServiceParamBatchAuthorizedUser extends CKServiceParam {

	private static final String BELRERIX_CK_RESOURCE_PATH_AUTHORIZED_BATCH_AUTH = "cloudkeyserver/authorizeduser/authorized/batch";
	
	/**
	 * The setter keeps the caller's list object, not a copy. A null or empty list is passed along
	 * without any check.
	 */
	private List<Integer> authorizedUserIds;
	private CKServiceCert cert;
	private String userToken;
	public List<Integer> getAuthorizedUserIds() {
		return authorizedUserIds;
	}
	public CKServiceCert getCert() {
		return cert;
	}
	public String getResourcePath() {
		return BELRERIX_CK_RESOURCE_PATH_AUTHORIZED_BATCH_AUTH;
	}
	public String getUserToken() {
		return userToken;
	}
	public void setAuthorizedUserIds(List<Integer> authorizedUserIds) {
		this.authorizedUserIds = authorizedUserIds;
	}
	public void setCert(CKServiceCert cert) {
		this.cert = cert;
	}
	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}
}
