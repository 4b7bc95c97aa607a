/*
 * Holds a request that carries only a certificate. getResourcePath returns the fixed path in the
 * constant above, whatever the certificate is.
 */
package net.belrerix.pki.cloudkey.model.pojo;

public class CKServiceParamPkiDecryptBatch extends CKServiceParam {
	private static final String BELRERIX_CK_RESOURCE_PATH_PKI_DECRYPT_BATCH = "cloudkeyserver/cert/getSurplusNum";
	private CKServiceCert cert;
	public CKServiceCert getCert() {
		return cert;
	}
	public String getResourcePath() {
		return BELRERIX_CK_RESOURCE_PATH_PKI_DECRYPT_BATCH;
	}
	public void setCert(CKServiceCert cert) {
		this.cert = cert;
	}
}
