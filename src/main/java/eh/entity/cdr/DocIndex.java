/*
 * Holds one document index record as a serializable bean: private fields with getters and setters,
 * plus public display fields (createOrganText, organNameByUser, docClassText, docTypeText, url,
 * urlType) that callers read and write directly. Four getters return an empty string in place of
 * an empty or null name so callers can print without null checks; two of them also write that
 * empty string back into the field, and the other two leave the field unchanged. Constructors fill
 * either nothing, only mpiid, or sixteen core fields, leaving the rest at Java defaults.
 */
package eh.entity.cdr;

import com.alibaba.android.arouter.utils.TextUtils;

import java.io.Serializable;
import java.util.Date;

public class DocIndex implements Serializable {
    /**
     * Fixed so that serialized instances stay readable after fields change; changing this value
     * makes previously serialized objects fail to deserialize.
     */
    private static final long serialVersionUID = -3103178575877540597L;
    public String createOrganText;//文档所属机构文本
    public String organNameByUser;//用户名机构
    public String docClassText;
    public String docTypeText;
    public String url;
    public int urlType;
    private int docIndexId;    //文档索引Id
    private int clinicId;        //就诊序号
    private String mpiid;                //患者Id
    private int docClass;        //文档分类
    private String docType;            //文档类别
    private int docContent;
    private String docTitle;        //文档标题
    private int docId;            //文档id
    private String organDocId;            //外系统文档ID

    private String docSummary;            //摘要

    private int createOrgan;        //文档所属机构

    private int createDepart;        //文档所属科室

    private String departName;            //文档所属科室名称

    private int createDoctor;        //文档所属医生

    private String doctorName;            //文档所属医生姓名

    private Date createDate;            //文档创建时间

    private int fileSize;            //文档大小

    private Date getDate;                //获取时间
    private String doctypeName;        //文档类别名称

    /**
     * The status and flag ints and their text variants are set independently; nothing here keeps
     * docStatusText in step with docStatus or docFlagText with docFlag.
     */
    private int docStatus;
    private int docFlag;
    private String docStatusText;
    private String docFlagText;

    public int getDocStatus() {
		return docStatus;
	}

	public void setDocStatus(int docStatus) {
		this.docStatus = docStatus;
	}

	public int getDocFlag() {
		return docFlag;
	}

	public void setDocFlag(int docFlag) {
		this.docFlag = docFlag;
	}

	public String getDocStatusText() {
		return docStatusText;
	}

	public void setDocStatusText(String docStatusText) {
		this.docStatusText = docStatusText;
	}

	public String getDocFlagText() {
		return docFlagText;
	}

	public void setDocFlagText(String docFlagText) {
		this.docFlagText = docFlagText;
	}

	public DocIndex() {

    }

    /**
     * Sets only mpiid; every other field keeps its default of 0 or null.
     */
    public DocIndex(String mpiid) {
        this.mpiid = mpiid;
    }

    /**
     * Assigns the sixteen parameters to fields of the same name; docIndexId, docContent,
     * doctypeName, the status and flag fields and all public fields stay 0 or null, so callers
     * that need them must use setters or assign them afterwards.
     */
    public DocIndex(int clinicId, String mpiid, int docClass, String docType,
                    String docTitle, int docId, String organDocId, String docSummary, int createOrgan,
                    int createDepart, String departName, int createDoctor, String doctorName,
                    Date createDate, int fileSize, Date getDate) {
        super();
        this.clinicId = clinicId;
        this.mpiid = mpiid;
        this.docClass = docClass;
        this.docType = docType;
        this.docTitle = docTitle;
        this.docId = docId;
        this.organDocId = organDocId;
        this.docSummary = docSummary;
        this.createOrgan = createOrgan;
        this.createDepart = createDepart;
        this.departName = departName;
        this.createDoctor = createDoctor;
        this.doctorName = doctorName;
        this.createDate = createDate;
        this.fileSize = fileSize;
        this.getDate = getDate;
    }

    public int getDocIndexId() {
        return this.docIndexId;
    }

    public void setDocIndexId(int docIndexId) {
        this.docIndexId = docIndexId;
    }

    public int getClinicId() {
        return this.clinicId;
    }

    public void setClinicId(int clinicId) {
        this.clinicId = clinicId;
    }

    public String getMpiid() {
        return this.mpiid;
    }

    public void setMpiid(String mpiid) {
        this.mpiid = mpiid;
    }

    public int getDocClass() {
        return this.docClass;
    }

    public void setDocClass(int docClass) {
        this.docClass = docClass;
    }

    public String getDocType() {
        return this.docType;
    }

    public void setDocType(String docType) {
        this.docType = docType;
    }

    public String getDocTitle() {
        return this.docTitle;
    }

    public void setDocTitle(String docTitle) {
        this.docTitle = docTitle;
    }

    public int getDocId() {
        return this.docId;
    }

    public void setDocId(int docId) {
        this.docId = docId;
    }

    public String getOrganDocId() {
        return this.organDocId;
    }

    public void setOrganDocId(String organDocId) {
        this.organDocId = organDocId;
    }

    public String getDocSummary() {
        return this.docSummary;
    }

    public void setDocSummary(String docSummary) {
        this.docSummary = docSummary;
    }

    public int getCreateOrgan() {
        return this.createOrgan;
    }

    public void setCreateOrgan(int createOrgan) {
        this.createOrgan = createOrgan;
    }

    public int getCreateDepart() {
        return this.createDepart;
    }

    public void setCreateDepart(int createDepart) {
        this.createDepart = createDepart;
    }

    /**
     * Returns "" when TextUtils.isEmpty reports departName as null or zero-length, without
     * changing the stored field; for example, after setDepartName(null) this returns "" while the
     * field itself stays null.
     */
    public String getDepartName() {
        if(TextUtils.isEmpty(this.departName)){
            return "";
        }
        return this.departName;
    }

    public void setDepartName(String departName) {
        this.departName = departName;
    }

    public int getCreateDoctor() {
        return this.createDoctor;
    }

    public void setCreateDoctor(int createDoctor) {
        this.createDoctor = createDoctor;
    }

    /**
     * Same null-to-empty handling as getDepartName; the stored doctorName is left untouched.
     */
    public String getDoctorName() {
        if(TextUtils.isEmpty(this.doctorName)){
            return "";
        }
        return this.doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public Date getCreateDate() {
        return this.createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public int getFileSize() {
        return this.fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * Getter for the field named getDate, which is why the prefix appears twice in its name.
     */
    public Date getGetDate() {
        return this.getDate;
    }

    public void setGetDate(Date getDate) {
        this.getDate = getDate;
    }

    public String getDoctypeName() {
        return doctypeName;
    }

    public void setDoctypeName(String doctypeName) {
        this.doctypeName = doctypeName;
    }

    /**
     * Unlike getDepartName, this writes "" back into the public field when it is null or empty, so
     * after one call a direct read of createOrganText also yields "" rather than null.
     */
    public String getCreateOrganText() {
        if(TextUtils.isEmpty(this.createOrganText)){
            this.createOrganText = "";
        }
        return this.createOrganText;
    }

    /**
     * Same write-back as getCreateOrganText; neither of these two public fields has a setter, so
     * they are filled by direct assignment.
     */
    public String getOrganNameByUser() {
        if(TextUtils.isEmpty(this.organNameByUser)){
            this.organNameByUser = "";
        }
        return this.organNameByUser;
    }
}
