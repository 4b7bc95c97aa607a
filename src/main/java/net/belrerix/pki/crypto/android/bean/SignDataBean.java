/*
 * Holds the fields of a signing request. These are an error code and text, a signature id, a
 * certificate filter, and the signsubmiturl, apperrurl and tasurl strings. It also carries the
 * list of allowed signature algorithms, the format, level and certificate-inclusion option, CRL
 * and OCSP attach flags with their URLs, and the content with its charset and type. No field has a
 * default beyond Java's own (0, false or null), and no setter validates its input.
 */
package net.belrerix.pki.crypto.android.bean;

import java.util.List;

public class SignDataBean {
	private int errcode;
	private String errinfo;
	private String signatureid;
	private String certfilter;
	private String signsubmiturl;
	private String apperrurl;
	private String tasurl;
	/**
	 * Null until set; the setter stores the list reference it is given.
	 */
	private List<String>signalgs;
	private String signformat;
	/**
	 * Both ints read 0 when never set, so an unset value cannot be told apart from an explicit 0.
	 */
	private int level;
	private int includecertoption;
	private boolean iscrlattached;
	/**
	 * The field name begins with "get", so its accessors become getGetcrlurl and setGetcrlurl;
	 * getocspurl works the same way.
	 */
	private String getcrlurl;
	private boolean isocspattached;
	private String getocspurl;

	/**
	 * The three content fields are independent strings, and the bean neither decodes nor checks
	 * content against the charset or type.
	 */
	private String contentcharset;
	private String contenttype;
	private String content;


	public int getErrcode() {
		return errcode;
	}

	public void setErrcode(int errcode) {
		this.errcode = errcode;
	}

	public String getErrinfo() {
		return errinfo;
	}

	public void setErrinfo(String errinfo) {
		this.errinfo = errinfo;
	}

	public String getSignatureid() {
		return signatureid;
	}

	public void setSignatureid(String signatureid) {
		this.signatureid = signatureid;
	}

	public String getCertfilter() {
		return certfilter;
	}

	public void setCertfilter(String certfilter) {
		this.certfilter = certfilter;
	}

	public String getSignsubmiturl() {
		return signsubmiturl;
	}

	public void setSignsubmiturl(String signsubmiturl) {
		this.signsubmiturl = signsubmiturl;
	}

	public String getApperrurl() {
		return apperrurl;
	}

	public void setApperrurl(String apperrurl) {
		this.apperrurl = apperrurl;
	}

	public String getTasurl() {
		return tasurl;
	}

	public void setTasurl(String tasurl) {
		this.tasurl = tasurl;
	}

	public List<String> getSignalgs() {
		return signalgs;
	}

	public void setSignalgs(List<String> signalgs) {
		this.signalgs = signalgs;
	}

	public String getSignformat() {
		return signformat;
	}

	public void setSignformat(String signformat) {
		this.signformat = signformat;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getIncludecertoption() {
		return includecertoption;
	}

	public void setIncludecertoption(int includecertoption) {
		this.includecertoption = includecertoption;
	}

	/**
	 * The boolean getters reuse the field names as they stand, so they read iscrlattached() and
	 * isocspattached() rather than an isX form of a capitalised name.
	 */
	public boolean iscrlattached() {
		return iscrlattached;
	}

	public void setIscrlattached(boolean iscrlattached) {
		this.iscrlattached = iscrlattached;
	}

	public String getGetcrlurl() {
		return getcrlurl;
	}

	public void setGetcrlurl(String getcrlurl) {
		this.getcrlurl = getcrlurl;
	}

	public boolean isocspattached() {
		return isocspattached;
	}

	public void setIsocspattached(boolean isocspattached) {
		this.isocspattached = isocspattached;
	}

	public String getGetocspurl() {
		return getocspurl;
	}

	public void setGetocspurl(String getocspurl) {
		this.getocspurl = getocspurl;
	}

	public String getContentcharset() {
		return contentcharset;
	}

	public void setContentcharset(String contentcharset) {
		this.contentcharset = contentcharset;
	}

	public String getContenttype() {
		return contenttype;
	}

	public void setContenttype(String contenttype) {
		this.contenttype = contenttype;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
