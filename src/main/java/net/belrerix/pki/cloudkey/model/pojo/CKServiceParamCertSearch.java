/*
 * Holds the request for a certificate search by userInfo and userUid. Either value may stay null,
 * because nothing here requires them.
 */
package net.belrerix.pki.cloudkey.model.pojo;

public class CKServiceParamCertSearch extends CKServiceParam {
	public static final String BELRERIX_CK_RESOURCE_PATH_CERT_SEARCH = "cloudkeyserver/cert/search";
	private String userInfo;
	private String userUid;
	@Override
	public String getResourcePath() {
		return BELRERIX_CK_RESOURCE_PATH_CERT_SEARCH;
	}
	public String getUserInfo() {
		return userInfo;
	}
	public String getUserUid() {
		return userUid;
	}
	public void setUserInfo(String userInfo) {
		this.userInfo = userInfo;
	}
	public void setUserUid(String userUid) {
		this.userUid = userUid;
	}
}
