/*
 * Holds the request for uploading a seal picture: the picture as Base64 text, a hash algorithm
 * code, a hash value and a user token, sent to a fixed resource path. Nothing here checks that the
 * hash matches the picture.
 */
package net.belrerix.pki.cloudkey.model.pojo;

public class CKServiceParamSealUpload extends CKServiceParam {

	private static final String BELRERIX_CK_RESOURCE_PATH_SEAL_UPLOAD = "cloudkeyserver/seal/uploadsealpic";
		/**
		 * A plain int that stays 0 until setHashAlgo runs. It is package-private, like the other
		 * fields.
		 */
		int hashAlgo;
	String hashValue;
	String picBase64;
	String userToken;
	
	public int getHashAlgo() {
		return hashAlgo;
	}
	
	public String getHashValue() {
		return hashValue;
	}
	
	public String getPicBase64() {
		return picBase64;
	}
	
	public String getResourcePath() {
		return BELRERIX_CK_RESOURCE_PATH_SEAL_UPLOAD;
	}
	
	public String getUserToken() {
		return userToken;
	}
	public void setHashAlgo(int hashAlgo) {
		this.hashAlgo = hashAlgo;
	}
	public void setHashValue(String hashValue) {
		this.hashValue = hashValue;
	}
	public void setPicBase64(String picBase64) {
		this.picBase64 = picBase64;
	}
	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}
}
