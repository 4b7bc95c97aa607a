/*
 * Serializable bean for one document record, mixing private fields behind getters and setters with
 * public fields that callers read directly. Two static tables, filled once in the static
 * initializer when the class is first initialized, are shared by every instance and every caller:
 * a list of document-type labels and a map from a position in that list to a type code string.
 * Both tables are public and mutable, so a change made anywhere is seen everywhere.
 */
package eh.entity.cdr;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class Otherdoc  implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Eleven labels in display order; a label's index in this list is the key used in
	 * mDocTypeList.
	 */
	public static ArrayList<String> mDocTypeDic = new ArrayList<String>();
	/**
	 * Maps a position in mDocTypeDic to the code string stored for it; the initializer fills every
	 * key from 0 to 10.
	 */
	public static HashMap<Integer, String> mDocTypeList = new HashMap<Integer, String>();
	private Integer otherDocId;

	private Integer clinicType;

	/**
	 * The text fields are stored independently of clinicType, docType and docFormat; nothing in
	 * this class derives one from the other.
	 */
	private String clinicTypeText;

	public String getClinicTypeText() {
		return clinicTypeText;
	}

	public void setClinicTypeText(String clinicTypeText) {
		this.clinicTypeText = clinicTypeText;
	}

	public String getDocTypeText() {
		return docTypeText;
	}

	public void setDocTypeText(String docTypeText) {
		this.docTypeText = docTypeText;
	}

	public String getDocFormatText() {
		return docFormatText;
	}

	public void setDocFormatText(String docFormatText) {
		this.docFormatText = docFormatText;
	}

	private String docTypeText;

	private String docFormatText;

	static {
		mDocTypeDic.add("门诊病历");
		mDocTypeDic.add("检验报告");
		mDocTypeDic.add("检查报告");
		mDocTypeDic.add("体检报告");
		mDocTypeDic.add("处方");
		mDocTypeDic.add("治疗记录");
		mDocTypeDic.add("住院病历");
		mDocTypeDic.add("医嘱");
		mDocTypeDic.add("医学影像");
		mDocTypeDic.add("病患部位");
		mDocTypeDic.add("其他");

		// The mapping is not the identity past position 2: position 3 maps to "10", and positions
		// 4 through 10 map to "3" through "9". Code lookups must therefore go through this map
		// rather than use the list index itself.
		mDocTypeList.put(0, "0");
		mDocTypeList.put(1, "1");
		mDocTypeList.put(2, "2");
		mDocTypeList.put(3, "10");
		mDocTypeList.put(4, "3");
		mDocTypeList.put(5, "4");
		mDocTypeList.put(6, "5");
		mDocTypeList.put(7, "6");
		mDocTypeList.put(8, "7");
		mDocTypeList.put(9, "8");
		mDocTypeList.put(10, "9");
	}
	private Integer clinicId;

	private String mpiid;

	private String createDate;

	private String docType;

	public String docContent;

	public String docContentToken;

	public String picPath;

	public boolean isAddPicFlag;

	private String docName;

	private String docFormat;

	public String medicalDate;

	public Otherdoc() {
	}

	/**
	 * Fills only otherDocId, clinicId, mpiid and docFormat; every other field stays null, or false
	 * for isAddPicFlag.
	 */
	public Otherdoc(Integer otherDocId, Integer clinicId, String mpiid,
			String docFormat) {
		super();
		this.otherDocId = otherDocId;
		this.clinicId = clinicId;
		this.mpiid = mpiid;
		this.docFormat = docFormat;
	}

	public Integer getOtherDocId() {
		return this.otherDocId;
	}

	public void setOtherDocId(Integer otherDocId) {
		this.otherDocId = otherDocId;
	}

	public Integer getClinicType() {
		return this.clinicType;
	}

	public void setClinicType(Integer clinicType) {
		this.clinicType = clinicType;
	}

	public Integer getClinicId() {
		return this.clinicId;
	}

	public void setClinicId(Integer clinicId) {
		this.clinicId = clinicId;
	}

	public String getMpiid() {
		return this.mpiid;
	}

	public void setMpiid(String mpiid) {
		this.mpiid = mpiid;
	}

	public String getCreateDate() {
		return this.createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public void setMedicalDate(String medicalDate) {
		this.medicalDate = medicalDate;
	}

	public String getMedicalDate() {
		return medicalDate;
	}

	public String getDocType() {
		return this.docType;
	}

	public void setDocType(String docType) {
		this.docType = docType;
	}

	public String getDocName() {
		return this.docName;
	}

	public void setDocName(String docName) {
		this.docName = docName;
	}

	public String getDocFormat() {
		return this.docFormat;
	}

	public void setDocFormat(String docFormat) {
		this.docFormat = docFormat;
	}
}
