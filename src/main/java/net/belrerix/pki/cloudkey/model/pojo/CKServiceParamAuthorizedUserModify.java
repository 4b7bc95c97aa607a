/*
 * Holds the request for changing one authorized user: the changed user info, a user token, and the
 * fixed resource path that getResourcePath returns. The class is marked deprecated.
 */
package net.belrerix.pki.cloudkey.model.pojo;

@Deprecated
public class CKServiceParamAuthorizedUserModify extends CKServiceParam {
	private static final String BELRERIX_CK_RESOURCE_PATH_API_AUTH_USER_MODIFY = "cloudkeyserver/authorizeduser/modify";
	
	/**
	 * This field and userToken are package-private, so other code in this package can change them
	 * without going through the setters.
	 */
	CKServiceAuthUserInfoModify authorizedUser;
	String userToken;
	
	public CKServiceAuthUserInfoModify getAuthorizedUser() {
		return authorizedUser;
	}
	
	@Override
	public String getResourcePath() {
		return BELRERIX_CK_RESOURCE_PATH_API_AUTH_USER_MODIFY;
	}
	
	public String getUserToken() {
		return userToken;
	}
	
	public void setAuthorizedUser(CKServiceAuthUserInfoModify authorizedUser) {
		this.authorizedUser = authorizedUser;
	}
	
	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}
}
