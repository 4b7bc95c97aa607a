/*
 * Holds one doctor's profile as a serializable bean that Jackson can map: identity, organisation
 * and department codes paired with display-text fields, credentials and certificate images,
 * ratings, presence flags and appointment lists. Most members are public fields with plain get/set
 * pairs over them; a few fields are private and reachable only through accessors. Three getters
 * (gender, teams, proTitleText) replace a missing value with a default and store it back, so
 * reading can change the object. Equality and hashing depend only on doctorId.
 */
package eh.entity.base;

import com.alibaba.android.arouter.utils.TextUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import eh.entity.bus.AppointSchedule;
import eh.entity.bus.AppointSource;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Doctor implements Serializable {

	/**
	 * Fixes the serialization version; changing it makes instances serialized under the old value
	 * fail to deserialize with InvalidClassException.
	 */
	public static final long serialVersionUID = 1317775769558703357L;
	/**
	 * Starts as an empty string rather than null, so reading it before any assignment gives "".
	 */
	public String domain = "";
	/**
	 * 从1开始只要不为空则android新奇为是被动数据
	 */
	@JsonIgnore
	public String isAdd;

	/**
	 * Private, reachable only through getUrt and setUrt at the end of the class.
	 */
	private Integer urt;
	/* 扩展字段start */
	/* 主任 */
	public Integer chief;
	/* id */
	public Integer doctorId;
	/* 预约编号 */
	public Integer orderNum;
	/* 关联医生数 */
	public Integer relationNum;
	/* 拓展字段 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public List<Employment> employments = null;
	/* 是否已经关联 */
	public Boolean isRelation;
	/* 返回当前登录人和关联医生的关联关系id */
	private Integer relationId;

	/**
	 * 是否虚拟医生
	 */
	public Boolean virtualDoctor;
	/** 拓展字段结束 */

	/* 机构id */
	public Integer organ;
	/* 机构名称 */
	public String organText;
	/**
	 * Numeric code kept beside organProfessionText. That text is filled through the
	 * organProfessionText method or by writing the field directly.
	 */
	public int organProfession;
	public String organProfessionText;
	/* 所属团队 */
	public Boolean teams;
	/** 登陆ID */
	public String loginId;
	/** 姓名 */
	public String name;
	/** 性别 */
	public String gender;
	/**
	 * Each ...Text field sits beside its code field, and nothing in this class derives one from
	 * the other. For example, getGender defaulting gender to "1" leaves genderText unchanged.
	 */
	public String genderText;
	/** 类型 */
	public int userType;
	public String userTypeText;
	/** 出生日期 */
	public String birthDay;
	/** 身份证号 */
	public String idNumber;
	/** 移动电话 */
	public String mobile;
	/** 电子邮箱 */
	public String email;
	/** 微信号 */
	public String weiXin;
	/** 照片 */
	public String photo;
	/** 简介 */
	public String introduce;
	/* 工号 */
	public String jobNumber;
	public String honour;
	/** 擅长领域 */
	public String specificSign;
	/** 职称 */
	public String proTitle;
	/**
	 * Image references for the title certificate and the two practice certificates.
	 */
	public String proTitleImage;
	public String doctorCertImage;
	public String doctorCertImage2;
	/**
	 * Token fields for the three images above; nothing here keeps them in step with the image
	 * fields, so both must be set.
	 */
	public String proTitleImageToken;
	public String doctorCertImageToken;
	public String doctorCertImage2Token;
	/**
	 * Defaults to ""; getProTitleText also turns null back into "".
	 */
	public String proTitleText = "";
	/** 职务 */
	public String jobTitle;
	public String jobTitleText;
	/** 学历 */
	public String education;
	public String educationText;
	/**
	 * profession and its text are plain fields with no accessors, read and written directly.
	 */
	public String profession;
	public String professionText;
	/** 行政科室 */
	public Integer department;
	/** 行政科室 */
	public String departmentText;

	/**
	 * Public yet also wrapped by getTestPersonnel and setTestPersonnel, so direct writes and
	 * setter writes reach the same field.
	 */
	public Integer testPersonnel;
	/** 执业证号码 */
	public String doctorCertCode;// 执业证号码
	/** 执业出的日期 */
	public Date starWorkDt;
	/** 签名图片地址 */
	public String signImage;

	/** 电子签名id */
	private String eSignId;
	/** 是否有电子签名 */
	private Boolean isSign;

	/**
	 * 是否专家
	 */
	public Boolean expert;

	/**
	 * 是否在线 关联r_group_online表
	 */
	public Integer online;
	public String onlineText;

	/**
	 * 是否忙碌 关联busy_flag表
	 */
	public int busyFlag;
	public String busyFlagText;

	/** 状态 关联obj_status表 字段status */
	public Integer status;
	public String statusText;

	/** 创建时间 */
	public String createDt;
	/** 最后更新时间 */
	public String lastModify;

	/**
	 * 职称等级
	 */
	public int leader;

	/**
	 * 有否号源
	 */
	public Integer haveAppoint;
	/**
	 *手机是否可重复登录
	 */
	public String mobileCheckPort;
	/**
	 *登录IP
	 */
	public String mobileCheckIp;
	/**
	 * 专属二维码腾讯云地址
	 */
	public String qrCode;
	/**
	 * 上传二维码后返回的二维码URL
	 */
	public String qrUrl;
	/**
	 * 患者姓名
	 */
	public String patientName;
	/**
	 * 非医保：源标识
	 */
	public String requestMpid;

	/* 评分平均值 */
	public Double rating;
	/* 好评 */
	public Integer goodRating;
	/* 业务水平 */
	public Double serviceLevel;
	/* 技术水平 */
	public Double skillLevel;
	/**
	 * 在线状态、立即咨询价格
	 */
	public Double meetClinicPrice;

	/**
	 * 注册方式
	 */
	public int source;

	public String sourceText;

	/**
	 * 是否是会诊中心医生
	 */
	public Boolean meetCenter;
	public Integer transferCenter;
	/**
	 * 是否为云门诊中心
	 */
	public Boolean cloudClinicCenter;
	/**
	 * 是否为云门诊虚拟号源
	 */
	public Boolean cloudInVirtual;
	/**
	 * 是否进行了奖惩管理
	 */
	public boolean rewardFlag;

	/**
	 * Omitted from serialized JSON while null; an empty list is still written.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public List<AppointSchedule> appointSchedules;
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public List<AppointSource> appointSources;
	/**
	 * Accessed directly or through isIschecked and setIschecked, which expose it under the bean
	 * name ischecked.
	 */
	public boolean isChecked;
	/**
	 * 开通了会诊中心的医生
	 */
	@JsonIgnore
	public boolean isClinic;

	/**
	 * Ignored by Jackson, like isClinic and isAdd, so it is neither read from nor written to JSON
	 * and must be set in code.
	 */
	@JsonIgnore
	public int bussType;
	/**
	 * 邀请码
	 */
	private Integer invitationCode;
	/**
	 *未配置的
	 */
	public boolean unDischeckable;
	/**
	 * 电子签名id
	 */
public String getESignId() {
		// eSignId is private, so this getter and setESignId are the only access to the
		// electronic-signature id.
		return eSignId;
	}
    public String getSignImage() {
        return signImage;
    }

    public void setSignImage(String signImage) {
        this.signImage = signImage;
    }

    public void setESignId(String sign) {
		this.eSignId = sign;
	}

	/**
	 * 是否有电子签名
	 */
	public Boolean getIsSign() {
		// Boxed Boolean that stays null until set, so a caller that unboxes it must check for null
		// first.
		return isSign;
	}

	public void setIsSign(Boolean is) {
		this.isSign = is;
	}


	public Integer getTestPersonnel() {
		return testPersonnel;
	}

	public void setTestPersonnel(Integer testPersonnel) {
		this.testPersonnel = testPersonnel;
	}

	public Integer getDepartment() {
		return department;
	}

	public void setDepartment(Integer department) {
		this.department = department;
	}

	public Integer getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(Integer doctorId) {
		this.doctorId = doctorId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGender() {
		// A null or empty gender is replaced with "1" and stored. The first read of an unset
		// gender therefore also sets the field, and an explicit setGender(null) is undone on the
		// next read.
		if(TextUtils.isEmpty(this.gender)){
			this.gender= "1";
		}
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(Integer userType) {
		// Unboxes into the int field, so passing null throws NullPointerException; the getter
		// returns 0 until a value is set.
		this.userType = userType;
	}

	public String getBirthDay() {
		return birthDay;
	}

	public void setBirthDay(String birthDay) {
		this.birthDay = birthDay;
	}

	public String getIdNumber() {
		return idNumber;
	}

	public void setIdNumber(String idNumber) {
		this.idNumber = idNumber;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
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

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getHonour() {
		return honour;
	}

	public void setHonour(String honour) {
		this.honour = honour;
	}

	public String getSpecificSign() {
		return specificSign;
	}

	public void setSpecificSign(String specificSign) {
		this.specificSign = specificSign;
	}

	public String getProTitle() {
		return proTitle;
	}

	public void setProTitle(String proTitle) {
		this.proTitle = proTitle;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

	public String getEducation() {
		return education;
	}

	public void setEducation(String education) {
		this.education = education;
	}

	public Date getStarWorkDt() {
		return starWorkDt;
	}

	public void setStarWorkDt(Date starWorkDt) {
		this.starWorkDt = starWorkDt;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getDoctorCertCode() {
		return doctorCertCode;
	}

	public void setDoctorCertCode(String doctorCertCode) {
		this.doctorCertCode = doctorCertCode;
	}

	public Double getRating() {
		return rating;
	}

	public void setRating(Double rating) {
		this.rating = rating;
	}

	public Integer getGoodRating() {
		return goodRating;
	}

	public void setGoodRating(Integer goodRating) {
		this.goodRating = goodRating;
	}

	public Double getServiceLevel() {
		return serviceLevel;
	}

	public void setServiceLevel(Double serviceLevel) {
		this.serviceLevel = serviceLevel;
	}

	public Double getSkillLevel() {
		return skillLevel;
	}

	public void setSkillLevel(Double skillLevel) {
		this.skillLevel = skillLevel;
	}

	public Boolean getTeams() {
		if (teams == null) {
			// A null teams becomes false and is written back, so this getter never returns null.
			teams = false;
		}
		return teams;
	}

	public void setTeams(Boolean teams) {
		this.teams = teams;
	}

	public Boolean getExpert() {
		return expert;
	}

	public void setExpert(Boolean expert) {
		this.expert = expert;
	}

	public Integer getOnline() {
		return online;
	}

	public void setOnline(Integer online) {
		this.online = online;
	}

	public int getBusyFlag() {
		return busyFlag;
	}

	public void setBusyFlag(Integer busyFlag) {
		// Unboxes into the int busyFlag, so null throws NullPointerException.
		this.busyFlag = busyFlag;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getCreateDt() {
		return createDt;
	}

	public void setCreateDt(String createDt) {
		this.createDt = createDt;
	}

	public String getLastModify() {
		return lastModify;
	}

	public void setLastModify(String lastModify) {
		this.lastModify = lastModify;
	}

	public Integer getOrgan() {
		return organ;
	}

	public void setOrgan(Integer organ) {
		this.organ = organ;
	}

	public Integer getHaveAppoint() {
		return haveAppoint;
	}

	public void setHaveAppoint(Integer haveAppoint) {
		this.haveAppoint = haveAppoint;
	}

	public Integer getChief() {
		return chief;
	}

	public void setChief(Integer chief) {
		this.chief = chief;
	}

	public Integer getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(Integer orderNum) {
		this.orderNum = orderNum;
	}

	public Integer getRelationNum() {
		return relationNum;
	}

	public void setRelationNum(Integer relationNum) {
		this.relationNum = relationNum;
	}

	public Boolean getIsRelation() {
		return isRelation;
	}

	public void setIsRelation(Boolean isRelation) {
		this.isRelation = isRelation;
	}

	public List<Employment> getEmployments() {
		return employments;
	}

	public void setEmployments(List<Employment> employments) {
		this.employments = employments;
	}

	public Boolean getVirtualDoctor() {
		return virtualDoctor;
	}

	public void setVirtualDoctor(Boolean virtualDoctor) {
		this.virtualDoctor = virtualDoctor;
	}

	public List<AppointSchedule> getAppointSchedules() {
		return appointSchedules;
	}

	public void setAppointSchedules(List<AppointSchedule> appointSchedules) {
		this.appointSchedules = appointSchedules;
	}

	public List<AppointSource> getAppointSources() {
		return appointSources;
	}

	public void setAppointSources(List<AppointSource> appointSources) {
		this.appointSources = appointSources;
	}

	public Integer getInvitationCode() {
		return invitationCode;
	}

	public void setInvitationCode(Integer invitationCode) {
		this.invitationCode = invitationCode;
	}

	public Integer getRelationId() {
		return relationId;
	}

	public void setRelationId(Integer relationId) {
		this.relationId = relationId;
	}

	public String getStatusText() {
		return statusText;
	}

	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}

	public String getBusyFlagText() {
		return busyFlagText;
	}

	public void setBusyFlagText(String busyFlagText) {
		this.busyFlagText = busyFlagText;
	}

	public String getOnlineText() {
		return onlineText;
	}

	public void setOnlineText(String onlineText) {
		this.onlineText = onlineText;
	}

	/**
	 * Sets organProfessionText. Its name lacks the set prefix, so bean-based tools will not treat
	 * it as a setter.
	 */
	public void organProfessionText(String organProfession) {
		this.organProfessionText = organProfession;
	}

	public String getEducationText() {
		return educationText;
	}

	public void setEducationText(String educationText) {
		this.educationText = educationText;
	}

	public String getDepartmentText() {
		return departmentText;
	}

	public void setDepartmentText(String departmentText) {
		this.departmentText = departmentText;
	}

	public String getOrganText() {
		return organText;
	}

	public void setOrganText(String organText) {
		this.organText = organText;
	}

	public String getJobTitleText() {
		return jobTitleText;
	}

	public void setJobTitleText(String jobTitleText) {
		this.jobTitleText = jobTitleText;
	}

	public String getProTitleText() {
		// An empty string is rewritten to itself, so the only real change is null becoming "".
		if(TextUtils.isEmpty(this.proTitleText)){
			this.proTitleText = "";
		}
		return proTitleText;
	}

	public void setProTitleText(String proTitleText) {
		this.proTitleText = proTitleText;
	}

	public String getUserTypeText() {
		return userTypeText;
	}

	public void setUserTypeText(String userTypeText) {
		this.userTypeText = userTypeText;
	}

	public String getGenderText() {
		return genderText;
	}

	public void setGenderText(String genderText) {
		this.genderText = genderText;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	/**
	 * Uses the get prefix on a primitive boolean, so the bean property name is rewardFlag.
	 */
	public boolean getRewardFlag() {
		return rewardFlag;
	}

	public void setRewardFlag(boolean rewardFlag) {
		this.rewardFlag = rewardFlag;
	}

	/**
	 * Reads isChecked; with the is prefix the bean property is named ischecked.
	 */
	public boolean isIschecked() {
		return isChecked;
	}

	public void setIschecked(boolean ischecked) {
		this.isChecked = ischecked;
	}

    /**
     * isOpen has no accessors and is read and written directly.
     */
    public boolean isOpen;

	@Override
	public boolean equals(Object o) {
		// Equality rests only on doctorId. Two absent doctorIds are equal, and an absent one never
		// equals a present one. A non-Doctor argument, including null, gives false.
		if (o instanceof Doctor) {
			Integer otherId = ((Doctor)o).doctorId;
			return doctorId == null ? otherId == null : doctorId.equals(otherId);
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Matches equals: a null id hashes to 0 and equal ids hash alike. Changing doctorId while
		// the object is in a HashSet or is a HashMap key leaves it under the old hash, where
		// lookups miss it.
		return doctorId == null ? 0 : doctorId.hashCode();
	}

    public Integer getUrt() {
        return urt;
    }

    public void setUrt(Integer urt) {
        this.urt = urt;
    }
}
