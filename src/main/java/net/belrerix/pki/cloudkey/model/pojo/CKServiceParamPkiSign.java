/*
 * Holds the request for a signing operation: the data to sign (tbs), an optional hash algorithm
 * code, a user token and the certificate, sent to a fixed resource path.
 */
package net.belrerix.pki.cloudkey.model.pojo;

public class CKServiceParamPkiSign extends CKServiceParam {

	private static final String BELRERIX_CK_RESOURCE_PATH_PKI_SIGN = "cloudkeyserver/pki/sign";
	private String tbs;
	/**
	 * A boxed Integer, so null means it was never set, which is different from any numeric code.
	 */
	private Integer tbsHashAlgo;
	private String userToken;
	private CKServiceCert cert;
	public CKServiceCert getCert() {
		return cert;
	}

	public String getResourcePath() {
		return BELRERIX_CK_RESOURCE_PATH_PKI_SIGN;
	}
	public String getTbs() {
		return tbs;
	}
	public Integer getTbsHashAlgo() {
		return tbsHashAlgo;
	}
	public String getUserToken() {
		return userToken;
	}
	public void setCert(CKServiceCert cert) {
		this.cert = cert;
	}

	public void setTbs(String tbs) {
		this.tbs = tbs;
	}

	public void setTbsHashAlgo(Integer tbsHashAlgo) {
		this.tbsHashAlgo = tbsHashAlgo;
	}
	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}
}
