/*
 * Models one patient record as a serializable bean: identity, demographic and contact fields,
 * health cards, signing and relation flags, and many ready-made display texts. Most of these are
 * reached through plain getters and setters or through public fields. A few getters apply defaults
 * or map codes to labels: an empty sex reads as "1" and its label as "男", a null birthday reads as
 * an empty string, and the patient-type code picks one of two payment labels. Equality and hashing
 * rest on mpiId alone, so two instances with the same non-null mpiId count as the same patient in
 * lists, sets and maps. Selection for the Selectable interface lives in its own flag, apart from
 * the ischecked and isCheck flags.
 */
package eh.entity.mpi;

import com.alibaba.android.arouter.utils.TextUtils;

import eh.entity.base.LifeHabit;
import eh.entity.base.RelationLabel;
import eh.entity.base.Selectable;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Patient implements Selectable, Serializable {

	/**
	 * Leaves every field at its default, so mpiId starts null and such an instance equals only
	 * itself until setMpiId is called.
	 */
	public Patient() {

	}

	/**
	 * Sets only mpiId. That is enough for equals and hashCode to match a fully loaded Patient with
	 * the same id, so the object can serve as a lookup key, for example in List.indexOf or a
	 * HashSet.
	 */
	public Patient(String mpiid) {
		this.mpiId = mpiid;
	}

	/**
	 * Computes the label on each call and does not fill the patientSexText field. Null or empty
	 * sex gives "男", matching getPatientSex's default of "1". Otherwise only the exact code "1"
	 * gives "男", and any other value, such as "2" or "0", gives "女".
	 */
	public String getPatientSexText() {
		if (TextUtils.isEmpty(patientSex)) {
			return "男";
		}
		return (patientSex.equals("1") ? "男" : "女");
	}

	/**
	 * Fixes the serialization version, so instances written by one build still deserialize after
	 * fields are added or removed, as long as this number stays the same. Changing it makes
	 * earlier serialized data unreadable.
	 */
	private static final long serialVersionUID = -2341288749819334179L;

	/**
	 * Static, so it holds no reference to an outer Patient. It must be Serializable because the
	 * public guardian field is part of a Patient's serialized state, and a non-null
	 * non-serializable value there would make writing the Patient fail.
	 */
	public static class Guardian implements Serializable {
		public String name;
		public int age;
		public String sex;
	}

	// 基本信息
	private String mpiId;// id String[256]id
	private String patientName;// patientName String[ 20]
	private String patientSex;// patientSex String[1]
	private String birthday;// birthday String[3 ]出生日期
	/**
	 * Public and also exposed through getPatientType and setPatientType; both paths touch the same
	 * field, and getPatientTypeString reads it directly.
	 */
	public String patientType;// patientType String[1]身份类型
	private String mobile;// mobile String[11]手机号
	private String address;// address String[]详细地址
	/**
	 * Integer rather than int, so an absent relation stays null instead of reading as 0.
	 */
	private Integer relationPatientId; //关联的用户编号
	private String note;

	//扩展类型字段
	public Guardian guardian;
	public HealthLog healthLog;
	public LifeHabit lifeHabit;
	public ActionHabit actionHabit;

	// 自定义字段
	public String patientSexText = "";

	private Double longituder;// longituder'Double'经度'
	private Double latitude;// latitude'Double'纬度'
	private String homeArea;// homeArea String[6]户籍--省/市/区
	private String zipCode;// zipCode String[1 ]邮编
	public String marry;// marry 婚姻代号
	private String job;// job'String'职业'
	private String nation;// nation'String'民族--代号'
	private String education;// education'String'文化程度--代号'
	private String country;// country'String'国籍--代号'
	private String state;// state'String'病历状态代号
	private String birthPlace;// birthPlace String[16]出生地
	private String linkMan;// linkMan String[ 20]
	private String linkRation;// linkRation String[ 20]
	private String linkTel;// linkTel String[ 20]
	private String surety;// surety String[ 20]
	private String suretyRation;// suretyRation String[ 16]
	private String suretyTel;// suretyTel String[ 20]
	private String email;// email
	private String weiXin;// weiXin
	public String blood;// blood
	private String photo;
	private String createUnit;// createUnit 创建单位
	private String createDate;// createDate'Timestamp'创建日期'
	private String lastDiseaseId;// lastDiseaseId'String'最后一次患病id'
	private String lastDiseaseName;// lastDiseaseName'String'最后一次患病名字'
	private String lastSummary;// lastSummary'String'最后总结'
	private String lastUpdateUnit;// lastUpdateUnit'String'最后更新单位
	private String lastModify;// lastModify'Timestamp'最后修改日期'
	private String cardId;
	/**
	 * Starts null, not empty. It is independent of healthCard below: setting one does not update
	 * the other.
	 */
	private List<HealthCard> healthCards = null;
	private HealthCard healthCard = null;
	public String birthPlaceText;
	public String bedNumber;
	public String inHospDate;
	public String patientTypeText;
	public String endHospDate;
	// 签约标识
	private boolean signFlag;
	// 关注标识
	private boolean relationFlag;
	// 签约标签
	private List<RelationLabel> labels;
	private List<String> labelNames;

	private String loginId;
	/**
	 * Starts at 0 and changes only through setAge; it is not derived from birthday.
	 */
	private int age = 0;
	/* 剩余到期天数 */
	private String remainDates;
	public boolean isOwn;
	private boolean isvisible;
	private boolean ischecked = false;

	// 是否提交健康档案
	public boolean synHealthRecordFlag;
	// 是不是再签约
	public boolean guardianFlag;
	// 是不是再签约后同步健康档案
	public boolean healthProfileFlag;
	// 是不是有进行中的随访
	public boolean haveUnfinishedFollow;
	// 服务包订单编号（不为null，则认为购买了）
	public Integer servicePackFlag;
	// 关联类型（何种类型关联/如果没关联则没有）
	private int relationType;
	public Date relationDate;

	// 以下是健康任务使用
	public String countryText;
	public String birthPlaceDetail;

	public String idcard;

	// 就医方式
	public String docPayType;
	public String bloodText;
	public String docPayTypeText;
	public String residentText;
	public String marryText;
	public String countryItem;
	public String fullBirthPlace;
	public String jobText;
	public String certificate;
	public String stateText;
	public String homeAreaText;
	public String weight;
	public String height;
	public String nationText;
	public String houseHoldText;
	public String educationText;

	public int certificateType;
	public String patientUserTypeText;
	public int patientUserType;

	public String guardianName;
	// 权限标识
	private int obtainType;
	//档案状态
	private int status;
	//档案状态文案
	private String statusText;
	private String fullHomeArea;
	//新加患者数据是否随访类型
	public boolean isFromDate;

	/**
	 * Null or exactly "1" gives "自费"; every other value gives "医保", so "2" or an empty string both
	 * yield "医保". The null test comes first, so equals is never called on a null patientType.
	 */
	public String getPatientTypeString() {
		if (patientType != null && !patientType.equals("1")) {
			return "医保";
		} else {
			return "自费";
		}
	}

	/**
	 * The only accessor for patientTypeText; reads go through the public field.
	 */
	public void setPatientTypeText(String patientTypeText) {
		this.patientTypeText = patientTypeText;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public boolean isIschecked() {
		return ischecked;
	}

	public void setIschecked(boolean ischecked) {
		this.ischecked = ischecked;
	}

	public boolean isIsvisible() {
		return isvisible;
	}

	public void setIsvisible(boolean isvisible) {
		this.isvisible = isvisible;
	}

	/**
	 * Boolean property named check under JavaBean naming (isCheck/setCheck). It is backed by the
	 * private isCheck field declared below, which starts false and is separate from ischecked and
	 * from the Selectable flag.
	 */
	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	private boolean isCheck = false;

	public String getMpiId() {
		return mpiId;
	}

	public void setMpiId(String mpiId) {
		this.mpiId = mpiId;
	}

	public String getPatientName() {
		return patientName;
	}

	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	/**
	 * Returns "1" when the stored code is null or empty, so callers never get an empty code.
	 * setPatientSex("") still stores the empty string, and getPatientSexText maps that case to the
	 * matching label.
	 */
	public String getPatientSex() {
		if (TextUtils.isEmpty(patientSex)) {
			return "1";
		}
		return patientSex;
	}

	public void setPatientSex(String patientSex) {
		this.patientSex = patientSex;
	}

	/**
	 * Turns null into an empty string so callers can concatenate or parse without a null check. An
	 * empty stored value is returned unchanged.
	 */
	public String getBirthday() {
		if (birthday == null) {
			return "";
		}
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getPatientType() {
		return patientType;
	}

	public void setPatientType(String patientType) {
		this.patientType = patientType;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Double getLongituder() {
		return longituder;
	}

	public void setLongituder(Double longituder) {
		this.longituder = longituder;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public String getHomeArea() {
		return homeArea;
	}

	public void setHomeArea(String homeArea) {
		this.homeArea = homeArea;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getMarry() {
		return marry;
	}

	public void setMarry(String marry) {
		this.marry = marry;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getNation() {
		return nation;
	}

	public void setNation(String nation) {
		this.nation = nation;
	}

	public String getEducation() {
		return education;
	}

	public void setEducation(String education) {
		this.education = education;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getBirthPlace() {
		return birthPlace;
	}

	public void setBirthPlace(String birthPlace) {
		this.birthPlace = birthPlace;
	}

	public String getLinkMan() {
		return linkMan;
	}

	public void setLinkMan(String linkMan) {
		this.linkMan = linkMan;
	}

	public String getLinkRation() {
		return linkRation;
	}

	public void setLinkRation(String linkRation) {
		this.linkRation = linkRation;
	}

	public String getLinkTel() {
		return linkTel;
	}

	public void setLinkTel(String linkTel) {
		this.linkTel = linkTel;
	}

	public String getSurety() {
		return surety;
	}

	public void setSurety(String surety) {
		this.surety = surety;
	}

	public String getSuretyRation() {
		return suretyRation;
	}

	public void setSuretyRation(String suretyRation) {
		this.suretyRation = suretyRation;
	}

	public String getSuretyTel() {
		return suretyTel;
	}

	public void setSuretyTel(String suretyTel) {
		this.suretyTel = suretyTel;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getWeiXin() {
		return weiXin;
	}

	public void setWeiXin(String weiXin) {
		this.weiXin = weiXin;
	}

	public String getBlood() {
		return blood;
	}

	public void setBlood(String blood) {
		this.blood = blood;
	}

	public String getPhoto() {
		return photo;
	}

	public String getCreateUnit() {
		return createUnit;
	}

	public void setCreateUnit(String createUnit) {
		this.createUnit = createUnit;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getLastDiseaseId() {
		return lastDiseaseId;
	}

	public void setLastDiseaseId(String lastDiseaseId) {
		this.lastDiseaseId = lastDiseaseId;
	}

	public String getLastDiseaseName() {
		return lastDiseaseName;
	}

	public void setLastDiseaseName(String lastDiseaseName) {
		this.lastDiseaseName = lastDiseaseName;
	}

	public String getLastSummary() {
		return lastSummary;
	}

	public void setLastSummary(String lastSummary) {
		this.lastSummary = lastSummary;
	}

	public String getLastUpdateUnit() {
		return lastUpdateUnit;
	}

	public void setLastUpdateUnit(String lastUpdateUnit) {
		this.lastUpdateUnit = lastUpdateUnit;
	}

	public String getLastModify() {
		return lastModify;
	}

	public void setLastModify(String lastModify) {
		this.lastModify = lastModify;
	}

	public List<HealthCard> getHealthCards() {
		return healthCards;
	}

	public void setHealthCards(List<HealthCard> healthCards) {
		this.healthCards = healthCards;
	}

	public boolean getSignFlag() {
		return signFlag;
	}

	public void setSignFlag(boolean signFlag) {
		this.signFlag = signFlag;
	}

	public boolean getRelationFlag() {
		return relationFlag;
	}

	public void setRelationFlag(boolean relationFlag) {
		this.relationFlag = relationFlag;
	}

	public List<RelationLabel> getLabels() {
		return labels;
	}

	public void setLabels(List<RelationLabel> labels) {
		this.labels = labels;
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public HealthCard getHealthCard() {
		return healthCard;
	}

	public void setHealthCard(HealthCard healthCard) {
		this.healthCard = healthCard;
	}

	public String getRemainDates() {
		return remainDates;
	}

	public void setRemainDates(String remainDates) {
		this.remainDates = remainDates;
	}

	public Integer getRelationPatientId() {
		return relationPatientId;
	}

	public void setRelationPatientId(Integer relationPatientId) {
		this.relationPatientId = relationPatientId;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public List<String> getLabelNames() {
		return labelNames;
	}

	public void setLabelNames(List<String> labelNames) {
		this.labelNames = labelNames;
	}

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	@Override
	public int hashCode() {
		// Uses only mpiId, so it agrees with equals: equal patients share a hash, and every
		// patient with a null mpiId hashes to 0.
		return mpiId == null ? 0 : mpiId.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;
		if (this == o)
			return true;

		// Two Patients match when the other's mpiId is non-null and equal to this one's. A
		// subclass instance counts too, since instanceof accepts subclasses.
		if (o instanceof Patient) {
			String otherMpiId = ((Patient) o).getMpiId();
			if (otherMpiId != null && otherMpiId.equals(this.getMpiId())) {
				return true;
			}
		}

		// Reached when the ids differ, either id is null, or o is not a Patient. Object.equals
		// compares references, and this == o was already false, so this returns false.
		return super.equals(o);
	}

	/**
	 * Backs the Selectable methods below. Being public, it can also be written directly, and it is
	 * independent of ischecked and isCheck.
	 */
	public boolean isSelectedByUser;

	@Override
	public boolean getIsSelected() {
		return this.isSelectedByUser;
	}

	@Override
	public void setIsSelected(boolean selected) {
		this.isSelectedByUser = selected;
	}

	public int getRelationType() {
		return relationType;
	}

	public void setRelationType(int relationType) {
		this.relationType = relationType;
	}

	public int getObtainType() {
		return obtainType;
	}

	public void setObtainType(int obtainType) {
		this.obtainType = obtainType;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getFullHomeArea() {
		return fullHomeArea;
	}

	public void setFullHomeArea(String fullHomeArea) {
		this.fullHomeArea = fullHomeArea;
	}

	private boolean inputCardNo;

	public boolean isInputCardNo() {
		return inputCardNo;
	}

	public void setInputCardNo(boolean inputCardNo) {
		this.inputCardNo = inputCardNo;
	}

	public String getStatusText() {
		return statusText;
	}

	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}

}
