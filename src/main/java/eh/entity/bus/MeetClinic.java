/*
 * Holds one consultation request: the requester's organ, department and doctor IDs with their
 * display text, diagnosis and patient details, cost and pay flag, cancellation details, status and
 * a chat session window. Most stored values are private fields reached through getters and
 * setters. Display text and request-form extras are public fields that callers set directly. Two
 * getters, for status and busy flag, turn a stored null into 0 and write that 0 back, so reading
 * can change the object. The fixed serialVersionUID means adding or removing fields does not by
 * itself change the serialized stream version.
 */
package eh.entity.bus;

import eh.entity.base.Doctor;

import java.io.Serializable;
import java.util.Date;

/**
 * 会诊entity
 * 
 */
public class MeetClinic implements Serializable {
	// Fields
	private static final long serialVersionUID = -2323205730919314899L;
	/**
	 * The minimal constructor sets only this ID and mpiid; every other field keeps its default.
	 */
	private Integer meetClinicId;                  // 会诊id
     private String mpiid;                          // 会诊人mpiid 或 会诊医生ID
     private Integer meetClinicType;                // 会诊类型
     /**
      * requestTime is a String, unlike planTime and expectTime, which are Date; nothing here
      * parses it, so its format is whatever the caller stores.
      */
     private String requestTime;                    // 会诊申请时间
     private Integer requestOrgan;                  // 会诊申请医生所在机构
     private Integer requestDepart;                 // 会诊申请医生所在科室
     private Integer requestDoctor;                 // 会诊申请医生ID
     private String diagianCode;                    // 诊断代码
     private String diagianName;                    // 诊断疾病名称
     private String patientCondition;               // 患者病情
     private String leaveMess;                      // 患者留言
     private String answerTel;                      // 联系电话
     /**
      * requestMobile is public and has no accessor, unlike answerTel beside it, so callers read
      * and write it directly.
      */
     public String requestMobile;                      // 申请人手机号
     /**
      * meetClinicCost is a boxed Double, so null (nothing recorded) is kept apart from 0.0.
      */
     private Double meetClinicCost;                 // 咨询费用
     /**
      * Nothing in this class derives payflagText from payflag, so the two can disagree unless the
      * caller sets both.
      */
     private Integer payflag;                       // 支付标志
     /**
      * The cancel fields mirror the request fields (organ, department, doctor) for whoever
      * cancels, with cancelTime kept as a String like requestTime.
      */
     private Integer cancelOrgan;                   // 会诊取消医生所在机构
     private Integer cancelDepart;                  // 会诊取消医生所在科室
     private Integer cancelDoctor;                  // 会诊取消医生ID
     private String cancelTime;                     // 取消时间
     private String cancelCause;                    // 取消原因
     /**
      * Stored records may hold null here; getMeetClinicStatus turns that into 0 on read.
      */
     private Integer meetClinicStatus;              // 会诊单状态
     private String sessionID;                      // 会话id
     /**
      * The session window bounds are Strings; no check against the current time is made in this
      * class.
      */
     private String sessionStartTime;               // 会话有效时间起
     private String sessionEndTime;                 // 会话有效时间止
     /**
      * getRequestBusyFlag reads null back as 0, which is the busy value in this field's own
      * legend.
      */
     private Integer requestBusyFlag;               // 繁忙返回分配标志（0：繁忙，1：分配）

    /**
     * No public text field below is filled from its coded counterpart inside this class; whoever
     * builds the object for display must set it.
     */
    public String payflagText;//支付标志文本

    /**
     * This accessor comes before the field it returns; Java allows a method to use a field
     * declared later.
     */
    public String getExpectProfessionText() {
        return expectProfessionText;
    }

    public void setExpectProfessionText(String expectProfessionText) {
        this.expectProfessionText = expectProfessionText;
    }

    public String getExpectProtitleText() {
        return expectProtitleText;
    }

    public void setExpectProtitleText(String expectProtitleText) {
        this.expectProtitleText = expectProtitleText;
    }

    /**
     * In this public block only expectProfessionText and expectProtitleText have getters.
     * expectTime, expectProfession, expectProtitle and requestMode have setters only, so
     * property-based bean tools see those four as write-only.
     */
    public String patientNumber;//患者门诊住院号
    public String patientBedNum;//床位号
    public String requestOrganText;//会诊申请医生所在机构的文本
    public String requestDepartText;//会诊申请医生所在科室的文本
    public String requestDoctorText;//会诊申请医生的文本
    /**
     * planTime and expectTime are Dates, while requestString further down holds the expected time
     * combined into a String; nothing here keeps the two forms in step.
     */
    public Date planTime;//申请时间 当前时间
    public Date expectTime;//自定义预计会诊确定时间 字符串转date
    public String expectProfession;//会诊医生专业
    public String expectProfessionText;//会诊医生专业文本
    public String expectProtitle;// 会诊专家职称
    public String expectProtitleText;// 会诊专家职称文本
    /**
     * expectDepartIds and expectDoctorIds are single Strings, so any list of IDs has to be packed
     * into one value; no split or join happens here.
     */
    public String expectDepartIds;// 会诊专家来源科室ID
    public String expectDepartNames;// 会诊专家来源科室名称
    public String expectDoctorIds;// 会诊专家ID
    public String meetPlace;// 会诊地点
    public String meetclinicAims;// 会诊目的
    public String otherMeetclinicAims;// 备注 会诊目的
    public String meetclinicTypes;// 会诊类型转中文
    public String meetClinicStatusText;// 会诊单状态文本
    public String meetClinicTypeText;// 会诊类型文本
    /**
     * centerStatus and requestMode are boxed Integers that can be null, and unlike
     * meetClinicStatus they are not defaulted on read.
     */
    public Integer centerStatus;// 会诊中心审核情况
    public Integer requestMode; //会诊方式
    /**
     * doctor holds a full Doctor object next to the numeric requestDoctor ID; this class does not
     * keep them matched.
     */
    private Doctor doctor;

    public Doctor getDoctor() {
        return doctor;
    }

    public void setDoctor(Doctor doctor) {
        this.doctor = doctor;
    }
    /**
     * evaStatus is a primitive boolean, so a new object starts as false.
     */
    public boolean evaStatus;//判断会诊单是否已经评价过了 true-已经评价

    /**
     * This is a setter only; because expectTime is public, reads go straight to the field.
     */
    public void setExpectTime(Date expectTime) {
        this.expectTime = expectTime;
    }

    public void setExpectProfession(String expectProfession) {
        this.expectProfession = expectProfession;
    }

    public void setExpectProtitle(String expectProtitle) {
        this.expectProtitle = expectProtitle;
    }
    public void setRequestMode(Integer requestMode) {
        this.requestMode = requestMode;
    }

    /** default constructor */
    public MeetClinic() {
    }
    
	/** minimal constructor */
	public MeetClinic(Integer meetClinicId, String mpiid) {
		// The other fields keep their defaults: null for boxed and object fields, false for
		// evaStatus.
		this.meetClinicId = meetClinicId;
		this.mpiid = mpiid;
	}
	
	/** full constructor */
	public MeetClinic(Integer meetClinicId, String mpiid,
			Integer meetClinicType, String requestTime, Integer requestOrgan,
			Integer requestDepart, Integer requestDoctor,String diagianCode,String diagianName,String patientCondition,String leaveMess,
			String answerTel,Double meetClinicCost, Integer payflag,Integer cancelOrgan,Integer cancelDepart,Integer cancelDoctor,String cancelTime,String cancelCause,Integer meetClinicStatus
			,String sessionID,String sessionStartTime,String sessionEndTime,Integer requestBusyFlag) {
		// This constructor covers only the private fields declared at the top. The public display
		// fields, doctor, and the later private fields (signFlag, groupId, requestString,
		// isOverTime, mobile, ischarge, failedReason) stay unset.
		this.meetClinicId = meetClinicId;
		this.mpiid = mpiid;
		this.meetClinicType = meetClinicType;
		this.requestTime = requestTime;
		this.requestOrgan = requestOrgan;
		this.requestDepart = requestDepart;
		this.requestDoctor = requestDoctor;
		this.diagianCode = diagianCode;
		this.diagianName = diagianName;
		this.patientCondition = patientCondition;
		this.leaveMess = leaveMess;
		this.answerTel = answerTel;
		this.meetClinicCost = meetClinicCost;
		this.payflag = payflag;
		this.cancelOrgan = cancelOrgan;
		this.cancelDepart = cancelDepart;
		this.cancelDoctor = cancelDoctor;
		this.cancelTime = cancelTime;
		this.cancelCause = cancelCause;
		this.meetClinicStatus = meetClinicStatus;
		this.sessionID = sessionID;
		this.sessionStartTime = sessionStartTime;
		this.sessionEndTime = sessionEndTime;
		this.requestBusyFlag = requestBusyFlag;
	}
	
	// Property accessors
	
	public Integer getMeetClinicId() {
		return this.meetClinicId;
	}
	
	public void setMeetClinicId(Integer meetClinicId) {
		this.meetClinicId = meetClinicId;
	}
	
	public String getMpiid() {
		return this.mpiid;
	}
	
	public void setMpiid(String mpiid) {
		this.mpiid = mpiid;
	}
	
	public Integer getMeetClinicType() {
		return this.meetClinicType;
	}
	
	public void setMeetClinicType(Integer meetClinicType) {
		this.meetClinicType = meetClinicType;
	}
	
	public String getRequestTime() {
		return this.requestTime;
	}
	
	public void setRequestTime(String requestTime) {
		this.requestTime = requestTime;
	}
	
	public Integer getRequestOrgan() {
		return this.requestOrgan;
	}
	
	public void setRequestOrgan(Integer requestOrgan) {
		this.requestOrgan = requestOrgan;
	}
	
	public Integer getRequestDepart() {
		return this.requestDepart;
	}
	
	public void setRequestDepart(Integer requestDepart) {
		this.requestDepart = requestDepart;
	}
	
	public Integer getRequestDoctor() {
		return this.requestDoctor;
	}
	
	public void setRequestDoctor(Integer requestDoctor) {
		this.requestDoctor = requestDoctor;
	}
	
	public String getDiagianCode() {
		return this.diagianCode;
	}
	
	public void setDiagianCode(String diagianCode) {
		this.diagianCode = diagianCode;
	}
	
	public String getDiagianName() {
		return this.diagianName;
	}
	
	public void setDiagianName(String diagianName) {
		this.diagianName = diagianName;
	}
	
	public String getPatientCondition() {
		return this.patientCondition;
	}
	
	public void setPatientCondition(String patientCondition) {
		this.patientCondition = patientCondition;
	}
	
	public String getLeaveMess() {
		return this.leaveMess;
	}
	
	public void setLeaveMess(String leaveMess) {
		this.leaveMess = leaveMess;
	}
	
	public String getAnswerTel() {
		return this.answerTel;
	}
	
	public void setAnswerTel(String answerTel) {
		this.answerTel = answerTel;
	}
	
	public Double getMeetClinicCost() {
		return this.meetClinicCost;
	}
	
	public void setMeetClinicCost(Double meetClinicCost) {
		this.meetClinicCost = meetClinicCost;
	}
	
	public Integer getPayflag() {
		return this.payflag;
	}
	
	public void setPayflag(Integer payflag) {
		this.payflag = payflag;
	}
	
	public Integer getCancelOrgan() {
		return this.cancelOrgan;
	}
	
	public void setCancelOrgan(Integer cancelOrgan) {
		this.cancelOrgan = cancelOrgan;
	}
	
	public Integer getCancelDepart() {
		return this.cancelDepart;
	}
	
	public void setCancelDepart(Integer cancelDepart) {
		this.cancelDepart = cancelDepart;
	}
	
	public Integer getCancelDoctor() {
		return this.cancelDoctor;
	}
	
	public void setCancelDoctor(Integer cancelDoctor) {
		this.cancelDoctor = cancelDoctor;
	}
	
	public String getCancelTime() {
		return this.cancelTime;
	}
	
	public void setCancelTime(String cancelTime) {
		this.cancelTime = cancelTime;
	}
	
	public String getCancelCause() {
		return this.cancelCause;
	}
	
	public void setCancelCause(String cancelCause) {
		this.cancelCause = cancelCause;
	}
	
	/**
	 * Reading has a side effect: a null status is replaced by 0 in the field itself. For example,
	 * new MeetClinic() followed by getMeetClinicStatus() returns 0 and leaves meetClinicStatus
	 * equal to 0, so later serialization carries 0 and not null.
	 */
	public Integer getMeetClinicStatus() {
		//会诊单新添的字段状态 原有默认为空的处理成0
		if(this.meetClinicStatus==null){
			// Because the 0 is written back and not just returned, setMeetClinicStatus(null) is
			// undone by the next read.
			this.meetClinicStatus = 0;
		}
		return this.meetClinicStatus;
	}
	
	public void setMeetClinicStatus(Integer meetClinicStatus) {
		this.meetClinicStatus = meetClinicStatus;
	}
	
	public String getSessionID() {
		return this.sessionID;
	}
	
	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}
	
	public String getSessionStartTime() {
		return this.sessionStartTime;
	}
	
	public void setSessionStartTime(String sessionStartTime) {
		this.sessionStartTime = sessionStartTime;
	}
	
	public String getSessionEndTime() {
		return this.sessionEndTime;
	}
	
	public void setSessionEndTime(String sessionEndTime) {
		this.sessionEndTime = sessionEndTime;
	}
	
	/**
	 * This uses the same write-back defaulting as getMeetClinicStatus, so a record with no busy
	 * flag reads as 0 and keeps 0 from then on.
	 */
	public Integer getRequestBusyFlag() {
		//会诊单新添的字段状态 原有默认为空的处理成0
		if(this.requestBusyFlag==null){
			this.requestBusyFlag = 0;
		}
		return this.requestBusyFlag;
	}
	
	public void setRequestBusyFlag(Integer requestBusyFlag) {
		this.requestBusyFlag = requestBusyFlag;
	}

	/**
	 * The field is a boxed Boolean, so this returns null when signFlag was never set; unboxing
	 * that result to boolean at a call site throws NullPointerException.
	 */
	public Boolean getSignFlag() {
		return signFlag;
	}

	public void setSignFlag(Boolean signFlag) {
		this.signFlag = signFlag;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getRequestString() {
		return requestString;
	}

	public void setRequestString(String requestString) {
		this.requestString = requestString;
	}

	/**
	 * For a Boolean field named isOverTime the getter is getIsOverTime, so bean introspection
	 * names the property isOverTime.
	 */
	public Boolean getIsOverTime() {
		return isOverTime;
	}

	public void setIsOverTime(Boolean isOverTime) {
		this.isOverTime = isOverTime;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * This returns null when unset; the field's comment defines only 1 and 0, and nothing here
	 * enforces that range.
	 */
	public Integer getIscharge() {
		return ischarge;
	}

	public void setIscharge(Integer ischarge) {
		this.ischarge = ischarge;
	}

	public String getFailedReason() {
		return failedReason;
	}

	public void setFailedReason(String failedReason) {
		this.failedReason = failedReason;
	}

	/**
	 * 集团主索引备份时区分是否属于某集团
	 */
	private Boolean signFlag;

	/**
     * 非本集团发起会诊的GroupId(只在集团使用，医院不用)
     */
	private String groupId;
	
	/** 预计会诊确定时间组合转字符串 */
	private String requestString;
	/** 是否超时，true 是超时  false 不是超时*/
    private Boolean isOverTime;
    
    /**
     * mobile, answerTel and requestMobile are three separate phone values, and none is copied to
     * another in this class.
     */
    private String mobile;
    /**    1-收费；0-免费*/
    private Integer ischarge;
    
    /**    失败原因*/
    private String failedReason;
}
