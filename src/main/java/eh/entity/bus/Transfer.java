/*
 * Holds one referral record as a serializable bean: the patient, the requesting, target,
 * confirming and cancelling organ, department and doctor ids, the agreement, refusal and
 * cancellation details, session times, payment fields, and display strings kept beside the numeric
 * ids. Most state is private and reached through getter and setter pairs, while a block of public
 * fields is read and written directly with no accessors. Two accessors do more than pass a value
 * through: getInsuFlag turns a null into 0 and stores it, and setLeaveMess turns a null into an
 * empty string. Times and dates are kept as plain strings, so nothing here parses or checks their
 * format.
 */
package eh.entity.bus;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

/**
 * Java serialization of an instance writes every non-static field, including the public ones; when
 * sessionInfo is non-null, its SessionInfo type must also be serializable or the write fails with
 * NotSerializableException.
 */
public class Transfer implements Serializable {

	/**
	 * Fixed stream version id: changing it makes bytes written before the change fail to
	 * deserialize with InvalidClassException, so keep it stable when only adding fields.
	 */
	private static final long serialVersionUID = -1141991891262539850L;

	/**转诊ID*/
	private Integer transferId;
	/**电子病历编号*/
	private String mpiId;
	/**对于现在只有开始转诊和拒绝挽收这两个业务，0开始转诊，1拒绝挽收*/
	private Integer transferType;
	/**紧急状态（0--不急，1--急诊）*/
	private Integer emergency;
	/**转诊开始时间*/
	private String requestTime;
	/**申请机构*/
	private Integer requestOrgan;
	/**申请科室*/
	private Integer requestDepart;
	/**申请人*/
	private Integer requestDoctor;
	/**转诊目标机构*/
	private Integer targetOrgan;
	/**转诊目标科室*/
	private Integer targetDepart;
	/**转诊目标医生*/
	private Integer targetDoctor;
	/**申请诊断码*/
	private String diagianCode;
	/**申请诊断名称*/
	private String diagianName;
	/**病情摘要*/
	private String patientCondition;
	/**留言*/
	private String leaveMess = "";
	/**联系电话*/
	private String answerTel;
	/**希望推荐的医生*/
	private String patientRequire;
	/**同意人*/
	private Integer agreeDoctor;
	/**同意时间*/
	private String agreeTime;
	/**转诊结果*/
	private Integer transferResult;
	/**转诊结果类型（0--未接诊，1--已接诊）*/
	private Integer transferResultType;
	/**确认机构*/
	private Integer confirmOrgan;
	/**确认科室*/
	private Integer confirmDepart;
	/**确认医生*/
	private Integer confirmDoctor;
	/**确认会诊时间**/
	private String confirmClinicTime;
	/**确认会诊地址*/
	private String confirmClinicAddr;
	/**回退原因*/
	private String returnMess;
	/**拒绝原因*/
	private String refuseCause;
	/**执行时间*/
	private String exeTime;
	/**取消机构*/
	private Integer cancelOrgan;
	/**取消科室*/
	private Integer cancelDepart;
	/**取消医生*/
	private Integer cancelDoctor;
	/**取消时间*/
	private String cancelTime;
	/**取消原因*/
	private String cancelCause;
	/**当前状态*/
	private Integer transferStatus;
	/**医生挂号级别**/
	private Integer sourceLevel;
	/**诊费**/
	private Double clinicPrice;
	/**挂号科室代码**/
	private String appointDepartId;
	/**科室名称**/
	private String appointDepartName;
	/**职称要求**/
	private String professionCode;
	/**会话id**/
	private String sessionID;
	/**接诊开始时间**/
	private String sessionStartTime;
	/**接诊结束时间**/
	private String sessionEndTime;

    /**是否需要陪诊**/
    private boolean accompanyFlag;
    /**需要陪诊时收取的费用**/
    private Double accompanyPrice;
    /**申请人*/
    private String requestMpi;
	/**交易号*/
	private String tradeNo;
	/**支付方式*/
	private String payWay;
	/**支付时间*/
	private String paymentDate;
    /**商户内部交易号*/
    private String outTradeNo;
    /**转诊费用**/
	private Double transferCost;
    /**转诊价格**/
	private Double transferPrice;
    /**付费标志**/
	private Integer payflag;
	/**是否签名标示**/
	private boolean signFlag;
	/**是否有会诊团队标示**/
	private boolean teams;

	/**
	 * Kept apart from requestTime; no code here copies or formats one into the other, so a caller
	 * must fill each itself.
	 */
	private String requestTimeString;
    private String operateDate;
	
	/**
	 * With NON_NULL, Jackson leaves refuseFlag out of the JSON while it is null, so a client sees
	 * the key only once a value has been set; the other fields keep the mapper's default
	 * inclusion.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	private Integer refuseFlag;

	/**
	 * The public fields from here down to examStatus have no getters or setters; Jackson's default
	 * visibility still picks up public fields, but tools that read properties only through
	 * accessors will not see them.
	 */
	public int appointPath;
	public Integer assessNum;
	public String confirmClinicTimeType;
	public Integer contentId;
	public String examStatusText;
	public String expectClinicPeriodTypeText;
	public String expectTime;
	public Integer followModuleId;
	public String followModuleTitle;
	public Integer fromTransferId;
	public boolean ifCreateFollowPlan;
	public int requestMode;
	public SessionInfo sessionInfo;
	public boolean showClinicButton;
	public boolean showConfirmInfo;
	public Integer showStatus;
	public String showStatusText;
	public Integer triggerId;
	/**
	 * Every constructor runs this initializer first, so a new instance starts with appointClient
	 * at 1 rather than the int default 0.
	 */
	public int appointClient = 1;
	/**
	 * Starts at -1 rather than the int default 0, so a 0 here only appears after something assigns
	 * it.
	 */
	public int examStatus = -1;

    /**
     * 是否回流
     */
    private Integer insuFlag;

    /**
     * Unlike insuFlag, this has no default in its getter and stays null until set.
     */
    private Integer insuRecord;
	
	private String remainTime;


    /**
     * The *Text fields hold display strings for the matching numeric ids; nothing in this class
     * fills them from the ids, so they stay null until a caller sets them.
     */
    private String confirmOrganText;

	private String confirmDepartText;
	
    private String confirmDoctorText;
    
    private String requestOrganText;
    
    private String requestDepartText;
    
    private String requestDoctorText;
    
    private String targetOrganText;
    
    private String targetDepartText;
    
    private String targetDoctorText;
    
    private String transferResultText;
    
    private String transferStatusText;
    
    private String agreeDoctorText;
    
    /**
     * A boxed Boolean that starts null; getIsAdd returns that null, so unboxing the result into a
     * boolean throws NullPointerException until setIsAdd has been called.
     */
    private Boolean isAdd;

    public String getConfirmOrganText() {
        return confirmOrganText;
    }

    public void setConfirmOrganText(String confirmOrganText) {
        this.confirmOrganText = confirmOrganText;
    }

    public Integer getInsuRecord() {
        return insuRecord;
    }

    public void setInsuRecord(Integer insuRecord) {
        this.insuRecord = insuRecord;
    }

    public String getConfirmDoctorText() {
		return confirmDoctorText;
	}

	public void setConfirmDoctorText(String confirmDoctorText) {
		this.confirmDoctorText = confirmDoctorText;
	}

	/**
	 * Defaults lazily and writes back: a null insuFlag becomes 0 and is stored, so this getter
	 * changes state. Example: new Transfer() then getInsuFlag() returns 0 and leaves the field at
	 * 0; setInsuFlag(null) puts null back until the next call here, and a serializer that reads
	 * the field directly rather than through this getter can see that null.
	 */
	public Integer getInsuFlag() {
	    if(this.insuFlag == null) {
            insuFlag = 0;
        }
		return insuFlag;
	}

    public void setInsuFlag(Integer insuFlag) {
        this.insuFlag = insuFlag;
    }

    public String getOperateDate() {
		return operateDate;
	}

	public void setOperateDate(String operateDate) {
		this.operateDate = operateDate;
	}

	public String getAgreeDoctorText() {
		return agreeDoctorText;
	}

	public void setAgreeDoctorText(String agreeDoctorText) {
		this.agreeDoctorText = agreeDoctorText;
	}

	public String getTransferResultText() {
		return transferResultText;
	}

	public void setTransferResultText(String transferResultText) {
		this.transferResultText = transferResultText;
	}

	public String getTransferStatusText() {
		return transferStatusText;
	}

	public void setTransferStatusText(String transferStatusText) {
		this.transferStatusText = transferStatusText;
	}

	public String getRequestDoctorText() {
		return requestDoctorText;
	}

	public void setRequestDoctorText(String requestDoctorText) {
		this.requestDoctorText = requestDoctorText;
	}

	public String getRequestDepartText() {
		return requestDepartText;
	}

	public void setRequestDepartText(String requestDepartText) {
		this.requestDepartText = requestDepartText;
	}

	public String getRequestOrganText() {
		return requestOrganText;
	}

	public void setRequestOrganText(String requestOrganText) {
		this.requestOrganText = requestOrganText;
	}

	public String getTargetDoctorText() {
		return targetDoctorText;
	}

	public void setTargetDoctorText(String targetDoctorText) {
		this.targetDoctorText = targetDoctorText;
	}

	public String getTargetOrganText() {
		return targetOrganText;
	}

	public void setTargetOrganText(String targetOrganText) {
		this.targetOrganText = targetOrganText;
	}

	public String getTargetDepartText() {
		return targetDepartText;
	}

	public void setTargetDepartText(String targetDepartText) {
		this.targetDepartText = targetDepartText;
	}

	public String getAppointDepartName() {
        return appointDepartName;
    }

    public void setAppointDepartName(String appointDepartName) {
        this.appointDepartName = appointDepartName;
    }

    public String getProfessionCode() {
        return professionCode;
    }

    public void setProfessionCode(String professionCode) {
        this.professionCode = professionCode;
    }

    /**
     * Leaves every field at its initial value: leaveMess empty, appointClient 1, examStatus -1,
     * the boolean primitives false, everything else null or 0; frameworks such as Jackson need
     * this form to create an instance before calling setters.
     */
    public Transfer(){}

	/**
	 * Sets only the id, so a lookup or update keyed by transferId can be built without the other
	 * fields; super() here is the same as the implicit call.
	 */
	public Transfer(Integer transferId){
		super();
		this.transferId = transferId;
	}
	
	/**
	 * Assigns its 43 arguments to the fields of the same names in order. Many neighbours share a
	 * type, such as requestOrgan, requestDepart and requestDoctor, so swapped arguments still
	 * compile. Payment, accompany, sign, team, insurance, text and public fields are not
	 * parameters and keep their initial values.
	 */
	public Transfer(Integer transferId, String mpiId, Integer transferType, Integer emergency, String requestTime,
			Integer requestOrgan, Integer requestDepart, Integer requestDoctor, Integer targetOrgan,
			Integer targetDepart, Integer targetDoctor, String diagianCode, String diagianName,
			String patientCondition, String leaveMess, String answerTel, String patientRequire, 
			Integer agreeDoctor, String agreeTime, Integer transferResult, Integer transferResultType,
			Integer confirmOrgan, Integer confirmDepart, Integer confirmDoctor, String confirmClinicTime,
			String confirmClinicAddr, String returnMess, String refuseCause, String exeTime, 
			Integer cancelOrgan, Integer cancelDepart, Integer cancelDoctor, String cancelTime,
			String cancelCause, Integer transferStatus, Integer sourceLevel, Double clinicPrice, String appointDepartId,String appointDepartName,
			String professionCode,String sessionID,String sessionStartTime, String sessionEndTime
			) {
		super();
		this.transferId = transferId;
		this.mpiId = mpiId;
		this.transferType = transferType;
		this.emergency = emergency;
		this.requestTime = requestTime;
		this.requestOrgan = requestOrgan;
		this.requestDepart = requestDepart;
		this.requestDoctor = requestDoctor;
		this.targetOrgan = targetOrgan;
		this.targetDepart = targetDepart;
		this.targetDoctor = targetDoctor;
		this.diagianCode = diagianCode;
		this.diagianName = diagianName;
		this.patientCondition = patientCondition;
		// Plain assignment does not go through setLeaveMess, so a null argument here stores null
		// over the empty-string initializer, and getLeaveMess then returns null.
		this.leaveMess = leaveMess;
		this.answerTel = answerTel;
		this.patientRequire = patientRequire;
		this.agreeDoctor = agreeDoctor;
		this.agreeTime = agreeTime;
		this.transferResult = transferResult;
		this.transferResultType = transferResultType;
		this.confirmOrgan = confirmOrgan;
		this.confirmDepart = confirmDepart;
		this.confirmDoctor = confirmDoctor;
		this.confirmClinicTime = confirmClinicTime;
		this.confirmClinicAddr = confirmClinicAddr;
		this.returnMess = returnMess;
		this.refuseCause = refuseCause;
		this.exeTime = exeTime;
		this.cancelOrgan = cancelOrgan;
		this.cancelDepart = cancelDepart;
		this.cancelDoctor = cancelDoctor;
		this.cancelTime = cancelTime;
		this.cancelCause = cancelCause;
		this.transferStatus = transferStatus;
		this.sourceLevel = sourceLevel;
		this.clinicPrice = clinicPrice;
		this.appointDepartId = appointDepartId;
		this.appointDepartName = appointDepartName;
		this.professionCode =  professionCode;
		this.sessionID = sessionID;
		this.sessionStartTime = sessionStartTime;
		this.sessionEndTime = sessionEndTime;
		

	}


	public Integer getTransferId() {
		return transferId;
	}

	public void setTransferId(Integer transferId) {
		this.transferId = transferId;
	}

	public String getMpiId() {
		return mpiId;
	}

	public void setMpiId(String mpiId) {
		this.mpiId = mpiId;
	}

	public Integer getTransferType() {
		return transferType;
	}

	public void setTransferType(Integer transferType) {
		this.transferType = transferType;
	}

	public Integer getEmergency() {
		return emergency;
	}

	public void setEmergency(Integer emergency) {
		this.emergency = emergency;
	}

	public String getRequestTime() {
		return requestTime;
	}

	public void setRequestTime(String requestTime) {
		this.requestTime = requestTime;
	}

	public Integer getRequestOrgan() {
		return requestOrgan;
	}

	public void setRequestOrgan(Integer requestOrgan) {
		this.requestOrgan = requestOrgan;
	}

	public Integer getRequestDepart() {
		return requestDepart;
	}

	public void setRequestDepart(Integer requestDepart) {
		this.requestDepart = requestDepart;
	}

	public Integer getRequestDoctor() {
		return requestDoctor;
	}

	public void setRequestDoctor(Integer requestDoctor) {
		this.requestDoctor = requestDoctor;
	}

	public Integer getTargetOrgan() {
		return targetOrgan;
	}

	public void setTargetOrgan(Integer targetOrgan) {
		this.targetOrgan = targetOrgan;
	}

	public Integer getTargetDepart() {
		return targetDepart;
	}

	public void setTargetDepart(Integer targetDepart) {
		this.targetDepart = targetDepart;
	}

	public Integer getTargetDoctor() {
		return targetDoctor;
	}

	public void setTargetDoctor(Integer targetDoctor) {
		this.targetDoctor = targetDoctor;
	}

	public String getDiagianCode() {
		return diagianCode;
	}

	public void setDiagianCode(String diagianCode) {
		this.diagianCode = diagianCode;
	}

	public String getDiagianName() {
		return diagianName;
	}

	public void setDiagianName(String diagianName) {
		this.diagianName = diagianName;
	}

	public String getPatientCondition() {
		return patientCondition;
	}

	public void setPatientCondition(String patientCondition) {
		this.patientCondition = patientCondition;
	}

	/**
	 * Returns an empty string for an instance built by either of the first two constructors,
	 * because the field initializer sets it and nothing else has run.
	 */
	public String getLeaveMess() {
		return leaveMess;
	}

	/**
	 * A null argument is stored as an empty string, so after any call here getLeaveMess never
	 * returns null; any other value, including whitespace, is stored unchanged.
	 */
	public void setLeaveMess(String leaveMess) {
		if(leaveMess==null)
		{
			this.leaveMess = "";
			return;
		}
		this.leaveMess = leaveMess;
	}

	public String getAnswerTel() {
		return answerTel;
	}

	public void setAnswerTel(String answerTel) {
		this.answerTel = answerTel;
	}

	public String getPatientRequire() {
		return patientRequire;
	}

	public void setPatientRequire(String patientRequire) {
		this.patientRequire = patientRequire;
	}

	public Integer getAgreeDoctor() {
		return agreeDoctor;
	}

	public void setAgreeDoctor(Integer agreeDoctor) {
		this.agreeDoctor = agreeDoctor;
	}

	public String getAgreeTime() {
		return agreeTime;
	}

	public void setAgreeTime(String agreeTime) {
		this.agreeTime = agreeTime;
	}

	public Integer getTransferResult() {
		return transferResult;
	}

	public void setTransferResult(Integer transferResult) {
		this.transferResult = transferResult;
	}

	public Integer getTransferResultType() {
		return transferResultType;
	}

	public void setTransferResultType(Integer transferResultType) {
		this.transferResultType = transferResultType;
	}

	public Integer getConfirmDepart() {
		return confirmDepart;
	}

	public void setConfirmDepart(Integer confirmDepart) {
		this.confirmDepart = confirmDepart;
	}

	public Integer getConfirmDoctor() {
		return confirmDoctor;
	}

	public void setConfirmDoctor(Integer confirmDoctor) {
		this.confirmDoctor = confirmDoctor;
	}

	public String getConfirmClinicTime() {
		return confirmClinicTime;
	}

	public void setConfirmClinicTime(String confirmClinicTime) {
		this.confirmClinicTime = confirmClinicTime;
	}

	public String getConfirmClinicAddr() {
		return confirmClinicAddr;
	}

	public void setConfirmClinicAddr(String confirmClinicAddr) {
		this.confirmClinicAddr = confirmClinicAddr;
	}

	public String getReturnMess() {
		return returnMess;
	}

	public void setReturnMess(String returnMess) {
		this.returnMess = returnMess;
	}

	public String getRefuseCause() {
		return refuseCause;
	}

	public void setRefuseCause(String refuseCause) {
		this.refuseCause = refuseCause;
	}

	public String getExeTime() {
		return exeTime;
	}

	public void setExeTime(String exeTime) {
		this.exeTime = exeTime;
	}

	public Integer getCancelOrgan() {
		return cancelOrgan;
	}

	public void setCancelOrgan(Integer cancelOrgan) {
		this.cancelOrgan = cancelOrgan;
	}

	public Integer getCancelDepart() {
		return cancelDepart;
	}

	public void setCancelDepart(Integer cancelDepart) {
		this.cancelDepart = cancelDepart;
	}

	public Integer getCancelDoctor() {
		return cancelDoctor;
	}

	public void setCancelDoctor(Integer cancelDoctor) {
		this.cancelDoctor = cancelDoctor;
	}

	public String getCancelTime() {
		return cancelTime;
	}

	public void setCancelTime(String cancelTime) {
		this.cancelTime = cancelTime;
	}

	public String getCancelCause() {
		return cancelCause;
	}

	public void setCancelCause(String cancelCause) {
		this.cancelCause = cancelCause;
	}

	public Integer getTransferStatus() {
		return transferStatus;
	}

	public void setTransferStatus(Integer transferStatus) {
		this.transferStatus = transferStatus;
	}

	public Integer getConfirmOrgan() {
		return confirmOrgan;
	}

	public void setConfirmOrgan(Integer confirmOrgan) {
		this.confirmOrgan = confirmOrgan;
	}

	public Integer getSourceLevel() {
		return sourceLevel;
	}

	public void setSourceLevel(Integer sourceLevel) {
		this.sourceLevel = sourceLevel;
	}

	/**
	 * Null until set; unboxing it in arithmetic throws NullPointerException, so a caller summing
	 * fees must check for null first.
	 */
	public Double getClinicPrice() {
		return clinicPrice;
	}

	public void setClinicPrice(Double clinicPrice) {
		this.clinicPrice = clinicPrice;
	}

	public String getAppointDepartId() {
		return appointDepartId;
	}

	public void setAppointDepartId(String appointDepartId) {
		this.appointDepartId = appointDepartId;
	}

	public String getSessionID() {
		return sessionID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	public String getSessionStartTime() {
		return sessionStartTime;
	}

	public void setSessionStartTime(String sessionStartTime) {
		this.sessionStartTime = sessionStartTime;
	}

	public String getSessionEndTime() {
		return sessionEndTime;
	}

	public void setSessionEndTime(String sessionEndTime) {
		this.sessionEndTime = sessionEndTime;
	}

	/**
	 * Named get rather than is; bean introspection accepts either form for a boolean, so the
	 * property name stays accompanyFlag and the value is false until set.
	 */
	public boolean getAccompanyFlag() {
		return accompanyFlag;
	}

	public void setAccompanyFlag(boolean accompanyFlag) {
		this.accompanyFlag = accompanyFlag;
	}

	/**
	 * Held apart from clinicPrice; no code here adds it to any other amount or ties it to
	 * accompanyFlag, so a set price survives a false flag.
	 */
	public Double getAccompanyPrice() {
		return accompanyPrice;
	}

	public void setAccompanyPrice(Double accompanyPrice) {
		this.accompanyPrice = accompanyPrice;
	}

	public String getRequestMpi() {
        return requestMpi;
    }

    public void setRequestMpi(String requestMpi) {
        this.requestMpi = requestMpi;
    }

	public String getTradeNo() {
		return tradeNo;
	}

	public void setTradeNo(String tradeNo) {
		this.tradeNo = tradeNo;
	}

	public String getPayWay() {
		return payWay;
	}

	public void setPayWay(String payWay) {
		this.payWay = payWay;
	}

	public String getPaymentDate() {
		return paymentDate;
	}

	public void setPaymentDate(String paymentDate) {
		this.paymentDate = paymentDate;
	}

	public String getOutTradeNo() {
		return outTradeNo;
	}

	public void setOutTradeNo(String outTradeNo) {
		this.outTradeNo = outTradeNo;
	}

	/**
	 * transferCost and transferPrice are separate values with no relation kept between them here;
	 * both are null until set.
	 */
	public Double getTransferCost() {
		return transferCost;
	}

	public void setTransferCost(Double transferCost) {
		this.transferCost = transferCost;
	}

	public Double getTransferPrice() {
		return transferPrice;
	}

	public void setTransferPrice(Double transferPrice) {
		this.transferPrice = transferPrice;
	}

	/**
	 * Boxed, so an unset flag reads as null rather than 0 and callers comparing it to a number
	 * must handle null.
	 */
	public Integer getPayflag() {
		return payflag;
	}

	public void setPayflag(Integer payflag) {
		this.payflag = payflag;
	}

	/**
	 * False until set, as for teams below; the get-prefixed name still gives the property
	 * signFlag.
	 */
	public boolean getSignFlag() {
		return signFlag;
	}

	public void setSignFlag(boolean signFlag) {
		this.signFlag = signFlag;
	}

	public boolean getTeams() {
		return teams;
	}

	public void setTeams(boolean teams) {
		this.teams = teams;
	}

	public String getRequestTimeString() {
		return requestTimeString;
	}

	public void setRequestTimeString(String requestTimeString) {
		this.requestTimeString = requestTimeString;
	}

	/**
	 * Pairs with the NON_NULL annotation on the field: setting null here drops refuseFlag from
	 * Jackson output again.
	 */
	public Integer getRefuseFlag() {
		return refuseFlag;
	}

	public void setRefuseFlag(Integer refuseFlag) {
		this.refuseFlag = refuseFlag;
	}

	public String getConfirmDepartText() {
		return confirmDepartText;
	}

	public void setConfirmDepartText(String confirmDepartText) {
		this.confirmDepartText = confirmDepartText;
	}

	public String getRemainTime() {
		return remainTime;
	}

	public void setRemainTime(String remainTime) {
		this.remainTime = remainTime;
	}

	/**
	 * The getIsAdd and setIsAdd pair makes the bean property name isAdd.
	 */
	public Boolean getIsAdd() {
		return isAdd;
	}

	public void setIsAdd(Boolean isAdd) {
		this.isAdd = isAdd;
	}

	/**
	 * Static, so it is not an instance property for bean tools; it only exposes the fixed stream
	 * version id.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

}
