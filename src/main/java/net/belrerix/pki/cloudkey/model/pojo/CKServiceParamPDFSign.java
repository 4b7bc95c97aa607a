/*
 * Holds the request for placing a seal on a PDF, sent to a fixed resource path. It carries the PDF
 * data as a string, the signature field name, a hash algorithm code with its hash value, and the
 * seal's position and size. The optional field text is only marked for use through the separate
 * useFieldText flag. All fields are package-private and set independently, so nothing here keeps
 * the hash consistent with pdfData.
 */
package net.belrerix.pki.cloudkey.model.pojo;

public class CKServiceParamPDFSign extends CKServiceParam {

	private static final String BELRERIX_CK_RESOURCE_PATH_SEAL_PDF_SIGN = "cloudkeyserver/seal/pdfseal";
	
	String userToken;
	String pdfData;
	String fieldName;
	/**
	 * A plain int that stays 0 until setHashAlgo runs. This class does not define which codes are
	 * valid.
	 */
	int hashAlgo;
	String hashValue;
	CKServicePosition position;
	CKServiceSealSize sealSize;
	String fieldText;
	/**
	 * Starts false, so setting fieldText alone does not turn the flag on. setUseFieldText(true)
	 * must also be called.
	 */
	boolean useFieldText = false;
	
	public String getFieldName() {
		return fieldName;
	}
	public String getFieldText() {
		return fieldText;
	}
	public int getHashAlgo() {
		return hashAlgo;
	}
	public String getHashValue() {
		return hashValue;
	}
	public String getPdfData() {
		return pdfData;
	}
	public CKServicePosition getPosition() {
		return position;
	}
	
	public String getResourcePath() {
		return BELRERIX_CK_RESOURCE_PATH_SEAL_PDF_SIGN;
	}
	
	public CKServiceSealSize getSealSize() {
		return sealSize;
	}
	
	public String getUserToken() {
		return userToken;
	}


	/**
	 * Follows the JavaBean "is" naming for booleans, so a property reader would see it as the
	 * property useFieldText.
	 */
	public boolean isUseFieldText() {
		return useFieldText;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public void setFieldText(String fieldText) {
		this.fieldText = fieldText;
	}

	public void setHashAlgo(int hashAlgo) {
		this.hashAlgo = hashAlgo;
	}

	public void setHashValue(String hashValue) {
		this.hashValue = hashValue;
	}
	public void setPdfData(String pdfData) {
		this.pdfData = pdfData;
	}
	public void setPosition(CKServicePosition position) {
		this.position = position;
	}
	public void setSealSize(CKServiceSealSize sealSize) {
		this.sealSize = sealSize;
	}
	public void setUseFieldText(boolean useFieldText) {
		this.useFieldText = useFieldText;
	}
	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}
	
}
