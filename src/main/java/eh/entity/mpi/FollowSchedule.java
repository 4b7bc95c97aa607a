/*
 * Serializable record of one scheduled follow-up task for a patient, linking it to a plan, a plan
 * node and doctors, and tracking when to remind and whether the task was reminded or read. The
 * fields from id to lastModify are private with getter/setter pairs, and they are the only ones
 * the full constructor fills. The public fields after them have no accessors and are set directly.
 * followDate is public yet also has accessors, so both routes read and write the same value. No
 * method validates or derives anything.
 */
package eh.entity.mpi;

import java.io.Serializable;
import java.util.Date;

/**
 * 患者计划任务表
 */
public class FollowSchedule implements Serializable {
    /**
     * Fixed so that serialized instances stay readable after compatible field changes; changing it
     * makes previously serialized objects fail to deserialize.
     */
    private static final long serialVersionUID = 7119586538341437339L;

    private int id;//主键
    private int planNodeId;//'计划节点id, 对应t_follow_module_plan_node表id',
    private String planId;//'一体化计划, 对应t_follow_module_plan 的id',
    private int relationDoctorId;//'关系医生id',
    private String mpiId;//'患者mpiId',
    private int doctorId;//'医生id',
    /**
     * Ints default to 0 in the no-arg constructor, which is none of the listed codes, here or for
     * planType.
     */
    private int sendType;//'发送方式 1 短信 2微信'
    private int planType;//'任务类型 1 复查计划 2调查问卷 3随访计划'
    private String planTitle;//'随访计划名称'
    public Date followDate;//'计划随访日期'
    private Date remindDate;//'提醒时间'
    /**
     * A fresh no-arg instance starts at 0 here and in readStatus, meaning not reminded and unread.
     */
    private int remindFlag;//'是否已经提醒 0,未提醒 1,已提醒'
    private String remindContent;//'提醒内容'
    private int readStatus;//'阅读状态 0 未阅读 1已阅读'
    /**
     * Default 0 means an object from the no-arg constructor counts as invalid until this is set to
     * 1.
     */
    private int scheduleStatus;//'计划状态 1有效，其他无效'
    private Date createDate;//'创建时间',
    private Date lastModify;//'最后修改时间',

    /**
     * Fields from here down are public, have no getters or setters and are never touched by the
     * full constructor, so they keep Java defaults unless assigned directly.
     */
    public int remindHour;
    public String title;
    public boolean planEditable;
    public FollowModulePlan.ExtraMap extraMap;
    public String doctorArticleInfo;
    public String doctorRemindContent;
    public FollowModulePlan.ExtraMap doctorExtraMap;
    public String teamPlanId;
    /**
     * The only field with an initializer, so both constructors leave it at 1 while the other ints
     * start at 0.
     */
    public int followMethod = 1;
    public int needImage;
    public String articleId;
    public int sendNow;
    public String formId;
    public String doctorFormInfo;
    //1 提醒自己 0 不提醒自己
    public int remindSelf;
    public int remindPatient;
    public int remindSign;

    /**
     * Leaves every field at its default, with followMethod at 1.
     */
    public FollowSchedule() {
    }

    /**
     * All properties constructor
     */
    public FollowSchedule(int id, int planNodeId, String planId,
                          int relationDoctorId, String mpiId, int doctorId,
                          int sendType, int planType, String planTitle,
                          Date followDate, Date remindDate, int remindFlag,
                          String remindContent, int readStatus,
                          int scheduleStatus, Date createDate,
                          Date lastModify) {
        // Copies each parameter into the same-named field with no null or range checks, so a null
        // date or an out-of-range code is stored as given.
        this.id = id;
        this.planNodeId = planNodeId;
        this.planId = planId;
        this.relationDoctorId = relationDoctorId;
        this.mpiId = mpiId;
        this.doctorId = doctorId;
        this.sendType = sendType;
        this.planType = planType;
        this.planTitle = planTitle;
        this.followDate = followDate;
        this.remindDate = remindDate;
        this.remindFlag = remindFlag;
        this.remindContent = remindContent;
        this.readStatus = readStatus;
        this.scheduleStatus = scheduleStatus;
        this.createDate = createDate;
        this.lastModify = lastModify;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPlanNodeId() {
        return this.planNodeId;
    }

    public void setPlanNodeId(int planNodeId) {
        this.planNodeId = planNodeId;
    }

    public String getPlanId() {
        return this.planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public int getRelationDoctorId() {
        return this.relationDoctorId;
    }

    public void setRelationDoctorId(int relationDoctorId) {
        this.relationDoctorId = relationDoctorId;
    }

    public String getMpiId() {
        return this.mpiId;
    }

    public void setMpiId(String mpiId) {
        this.mpiId = mpiId;
    }

    public int getDoctorId() {
        return this.doctorId;
    }

    public void setDoctorId(int doctorId) {
        this.doctorId = doctorId;
    }

    public int getSendType() {
        return this.sendType;
    }

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }

    public int getPlanType() {
        return this.planType;
    }

    public void setPlanType(int planType) {
        this.planType = planType;
    }

    public String getPlanTitle() {
        return this.planTitle;
    }

    public void setPlanTitle(String planTitle) {
        this.planTitle = planTitle;
    }

    public Date getFollowDate() {
        return this.followDate;
    }

    /**
     * Same effect as assigning the public followDate field directly.
     */
    public void setFollowDate(Date followDate) {
        this.followDate = followDate;
    }

    public Date getRemindDate() {
        return this.remindDate;
    }

    public void setRemindDate(Date remindDate) {
        this.remindDate = remindDate;
    }

    public int getRemindFlag() {
        return this.remindFlag;
    }

    public void setRemindFlag(int remindFlag) {
        this.remindFlag = remindFlag;
    }

    public String getRemindContent() {
        return this.remindContent;
    }

    public void setRemindContent(String remindContent) {
        this.remindContent = remindContent;
    }

    public int getReadStatus() {
        return this.readStatus;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    public int getScheduleStatus() {
        return this.scheduleStatus;
    }

    public void setScheduleStatus(int scheduleStatus) {
        this.scheduleStatus = scheduleStatus;
    }

    public Date getCreateDate() {
        return this.createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Date getLastModify() {
        return this.lastModify;
    }

    public void setLastModify(Date lastModify) {
        this.lastModify = lastModify;
    }
}
