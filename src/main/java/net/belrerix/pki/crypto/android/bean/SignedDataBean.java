/*
 * Holds the result of one signing: the signature id, a contentsha256 string, error text, the
 * algorithm used and the signatureB64 string. All fields are null until set.
 */
package net.belrerix.pki.crypto.android.bean;

public class SignedDataBean {
	private String signatureid;

	public String getSignatureid() {
		return signatureid;
	}

	public void setSignatureid(String signatureid) {
		this.signatureid = signatureid;
	}

	public String getContentsha256() {
		return contentsha256;
	}

	public void setContentsha256(String contentsha256) {
		this.contentsha256 = contentsha256;
	}

	public String getErrinfo() {
		return errinfo;
	}

	public void setErrinfo(String errinfo) {
		this.errinfo = errinfo;
	}

	public String getSignalg() {
		return signalg;
	}

	public void setSignalg(String signalg) {
		this.signalg = signalg;
	}

	public String getSignatureB64() {
		return signatureB64;
	}

	public void setSignatureB64(String signatureB64) {
		this.signatureB64 = signatureB64;
	}

	/**
	 * These fields are declared after their accessors; the position changes nothing at runtime.
	 */
	private String contentsha256;
	private String errinfo;
	private String signalg;
	private String signatureB64;

}
