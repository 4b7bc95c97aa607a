/*
 * Holds the request for changing the status of several authorized users in one call. It carries
 * the user ids, the requested operation and a user token, sent to a fixed resource path. Nothing
 * is validated, so a null or empty id list goes into the request unchanged.
 */
package net.belrerix.pki.cloudkey.model.pojo;

import java.util.List;

public class CKServiceParamBatchAuthUserStateChange extends CKServiceParam {
	private static final String BELRERIX_CK_RESOURCE_PATH_AUTHORIZED_BATCH_STATUS_CHANGE = "cloudkeyserver/authorizeduser/changestatus";

	/**
	 * The setter keeps the caller's list object, not a copy, so later changes to that list show up
	 * here. Like the other fields, it is package-private.
	 */
	List<Integer> authorizedUserIds;
	String userToken;
	/**
	 * A boxed Integer, so it stays null until it is set. This class does not define which
	 * operation codes are valid.
	 */
	Integer expectedOperation;
	
	public List<Integer> getAuthorizedUserIds() {
		return authorizedUserIds;
	}
	
	public Integer getExpectedOperation() {
		return expectedOperation;
	}

	@Override
	public String getResourcePath() {
		return BELRERIX_CK_RESOURCE_PATH_AUTHORIZED_BATCH_STATUS_CHANGE;
	}
	
	public String getUserToken() {
		return userToken;
	}
	
	public void setAuthorizedUserIds(List<Integer> authorizedUserIds) {
		this.authorizedUserIds = authorizedUserIds;
	}
	
	public void setExpectedOperation(Integer expectedOperation) {
		this.expectedOperation = expectedOperation;
	}
	
	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}
	
}
