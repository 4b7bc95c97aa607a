/*
 * Holds the request for downloading a seal picture, which carries only the user token.
 * getResourcePath returns a fixed path.
 */
package net.belrerix.pki.cloudkey.model.pojo;

public class CKServiceParamSealDownload extends CKServiceParam {

	private static final String BELRERIX_CK_RESOURCE_PATH_SEAL_DOWNLOAD = "cloudkeyserver/seal/downloadsealpic";
	String userToken;
	
	@Override
	public String getResourcePath() {
		return BELRERIX_CK_RESOURCE_PATH_SEAL_DOWNLOAD;
	}
	
	public String getUserToken() {
		return userToken;
	}
	
	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}
	
}
