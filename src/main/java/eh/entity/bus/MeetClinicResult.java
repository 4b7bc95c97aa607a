/*
 * Holds the execution record of one consultation for one target doctor, tied to the request record
 * through meetClinicId. It carries target and executing organ, department and doctor IDs, two
 * price values, start and end Dates, address, report, cause, status and busy flag, plus public
 * display text that callers fill. getExeStatus replaces a null status with 0 and stores it, so
 * reading changes the field. feedBack, feedBackNum, targetTeams and showTime are extra values that
 * the full constructor does not set.
 */
package eh.entity.bus;

import eh.entity.base.Doctor;

import java.io.Serializable;
import java.util.Date;

/**
 * 会诊执行详情entity
 * 
 */
public class MeetClinicResult implements Serializable {
	// Fields
	private static final long serialVersionUID = 5866424473365851608L;

	/**
	 * feedBack is a boxed Boolean, so an unset value reads as null, not false.
	 */
	private Boolean feedBack;//是否已反馈（是查询详情的时候使用）
	private Doctor doctor;

	public Boolean getFeedBack() {
		return feedBack;
	}

	public void setFeedBack(Boolean feedBack) {
		this.feedBack = feedBack;
	}

	public Doctor getDoctor() {
		return doctor;
	}

	public void setDoctor(Doctor doctor) {
		this.doctor = doctor;
	}
	/**
	 * 目标电话
	 */
    private String targetMobile;
    public String targetOrganText;//会诊执行医生所在机构的文本
    public String targetDepartText;//会诊执行医生所在科室的文本
    public String targetDoctorText;//会诊执行医生的文本
    public String exeOrganText;//执行医生所在机构的文本
    public String exeDepartText;//执行医生所在科室的文本
    public String exeDoctorText;//执行医生的文本
	/**
	 * teamDoctor is a public boxed Boolean with no accessor and is separate from the private
	 * targetTeams flag.
	 */
	public Boolean teamDoctor;//会诊未通过真判断是否联系团队医生true
	
	public String getTargetMobile() {
		return targetMobile;
	}

	public void setTargetMobile(String targetMobile) {
		this.targetMobile = targetMobile;
	}
    
    /**
     * 是否为医联团队(不存数据库)true=医联团队
     */
    private boolean targetTeams;

	/**
	 * The getter uses the get prefix on a primitive boolean; introspection accepts that, so the
	 * property is still named targetTeams.
	 */
	public boolean getTargetTeams() {
		return targetTeams;
	}

	public void setTargetTeams(boolean targetTeams) {
		this.targetTeams = targetTeams;
	}
    
    //会诊执行情况文本
  	public String exeStatusText;
  	/**
  	 * feedBackNum is a boxed Long, so an unpopulated count is null, not 0.
  	 */
  	private Long feedBackNum;//回执返回数量

	// Constructors

	/** default constructor */
	public MeetClinicResult() {
	}
	
	/** minimal constructor */
	public MeetClinicResult(Integer meetClinicResultId) {
		// Only the ID is set; exeStatus stays null until getExeStatus defaults it.
		this.meetClinicResultId = meetClinicResultId;
	}
	/**
	 * This sets every private field except feedBack, doctor, feedBackNum and showTime; the public
	 * text fields also stay unset.
	 */
	public MeetClinicResult(Integer meetClinicResultId,
			Integer meetClinicId, Integer targetOrgan, Integer targetDepart,
			Integer targetDoctor, Double meetClinicPrice, Double quickCost,
			Integer exeOrgan, Integer exeDepart, Integer exeDoctor, Date startTime,
			Date endTime, String meetAddr, String meetReport,String cause,Integer exeStatus,String targetMobile,boolean targetTeams,Integer targetBusyFlag) {
		this.meetClinicResultId = meetClinicResultId;
		this.meetClinicId = meetClinicId;
		this.targetOrgan = targetOrgan;
		this.targetDepart = targetDepart;
		this.targetDoctor = targetDoctor;
		// meetClinicPrice and quickCost are stored separately; nothing here adds them, so any
		// total is the caller's to compute.
		this.meetClinicPrice = meetClinicPrice;
		this.quickCost = quickCost;
		this.exeOrgan = exeOrgan;
		this.exeDepart = exeDepart;
		this.exeDoctor = exeDoctor;
		// Start and end are Dates here, while the request record keeps its times as Strings.
		this.startTime = startTime;
		this.endTime = endTime;
		this.meetAddr = meetAddr;
		this.meetReport = meetReport;
		this.cause = cause;
		this.exeStatus = exeStatus;
		this.targetMobile = targetMobile;
		this.targetTeams = targetTeams;
		this.targetBusyFlag = targetBusyFlag;
	}

	/** 会诊单执行情况id */
	private Integer meetClinicResultId;                

	/** 会诊主表ID */
	private Integer meetClinicId;                      

	/** 目标医生所在机构 */
	private Integer targetOrgan;                       

	/** 目标医生所在科室 */
	private Integer targetDepart;                      

	/** 目标医生 */
	private Integer targetDoctor;                      

	/** 会诊单费用 */
	private Double meetClinicPrice;                            

	/** 加急费用 */
	private Double quickCost;                          

	/** 会诊执行医生所在机构 */
	private Integer exeOrgan;                          

	/** 会诊执行医生所在科室 */
	private Integer exeDepart;                         
 
	/** 会诊执行医生 */
	private Integer exeDoctor;                         

	/** 会诊开始时间 */
	private Date startTime;                          

	/** 会诊结束时间 */
	private Date endTime;                            

	/** 会诊地点 */
	private String meetAddr;                           

	/** 会诊报告 */
	private String meetReport;                         
	
	/** 会诊取消原因 */
	private String cause;                         

	/** 会诊执行状态 */
	private Integer exeStatus;  
	
	/** 目标医生繁忙标志（0：繁忙，1：分配） */
	private Integer targetBusyFlag;

    public String reportImgs;//会诊报告图片（逗号拼接）
    /**
     * reportImgsToken is set on its own; this class neither splits reportImgs nor pairs its
     * entries with tokens.
     */
    public String reportImgsToken;

    // Property accessors

	public Integer getMeetClinicResultId() {
		return this.meetClinicResultId;
	}
	
	public void setMeetClinicResultId(Integer meetClinicResultId) {
		this.meetClinicResultId = meetClinicResultId;
	}
	
	public Integer getMeetClinicId() {
		return this.meetClinicId;
	}
	
	public void setMeetClinicId(Integer meetClinicId) {
		this.meetClinicId = meetClinicId;
	}
	
	public Integer getTargetOrgan() {
		return this.targetOrgan;
	}
	
	public void setTargetOrgan(Integer targetOrgan) {
		this.targetOrgan = targetOrgan;
	}
	
	public Integer getTargetDepart() {
		return this.targetDepart;
	}
	
	public void setTargetDepart(Integer targetDepart) {
		this.targetDepart = targetDepart;
	}
	
	public Integer getTargetDoctor() {
		return this.targetDoctor;
	}
	
	public void setTargetDoctor(Integer targetDoctor) {
		this.targetDoctor = targetDoctor;
	}
	
	public Double getMeetClinicPrice() {
		return this.meetClinicPrice;
	}
	
	public void setMeetClinicPrice(Double meetClinicPrice) {
		this.meetClinicPrice = meetClinicPrice;
	}
	
	public Double getQuickCost() {
		return this.quickCost;
	}
	
	public void setQuickCost(Double quickCost) {
		this.quickCost = quickCost;
	}
	
	public Integer getExeOrgan() {
		return this.exeOrgan;
	}
	
	public void setExeOrgan(Integer exeOrgan) {
		this.exeOrgan = exeOrgan;
	}
	
	public Integer getExeDepart() {
		return this.exeDepart;
	}
	
	public void setExeDepart(Integer exeDepart) {
		this.exeDepart = exeDepart;
	}
	
	public Integer getExeDoctor() {
		return this.exeDoctor;
	}
	
	public void setExeDoctor(Integer exeDoctor) {
		this.exeDoctor = exeDoctor;
	}
	
	public Date getStartTime() {
		return this.startTime;
	}
	
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}
	
	public Date getEndTime() {
		return this.endTime;
	}
	
	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
	
	public String getMeetAddr() {
		return this.meetAddr;
	}
	
	public void setMeetAddr(String meetAddr) {
		this.meetAddr = meetAddr;
	}
	
	public String getMeetReport() {
		return this.meetReport;
	}
	
	public void setMeetReport(String meetReport) {
		this.meetReport = meetReport;
	}
	
	/**
	 * As with the request record's status, a null exeStatus becomes 0 and is written back. The
	 * first read changes the stored value, and setExeStatus(null) is undone by the next read.
	 */
	public Integer getExeStatus() {
		//会诊单新添的字段状态 原有默认为空的处理成0
		if(this.exeStatus==null){
			this.exeStatus = 0;
		}
		return this.exeStatus;
	}
	
	public void setExeStatus(Integer exeStatus) {
		this.exeStatus = exeStatus;
	}
	
	public String getCause() {
		return this.cause;
	}
	
	public void setCause(String cause) {
		this.cause = cause;
	}
	
	/**
	 * Unlike exeStatus, targetBusyFlag is not defaulted, so callers can get null.
	 */
	public Integer getTargetBusyFlag() {
		return this.targetBusyFlag;
	}
	
	public void setTargetBusyFlag(Integer targetBusyFlag) {
		this.targetBusyFlag = targetBusyFlag;
	}

    public Long getFeedBackNum() {
        return feedBackNum;
    }

    public void setFeedBackNum(Long feedBackNum) {
        this.feedBackNum = feedBackNum;
    }

    public String getShowTime() {
        return showTime;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    /**
     * showTime is a String declared after its accessors; it is not derived from startTime or
     * endTime here.
     */
    private String showTime;

}
