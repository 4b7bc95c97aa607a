/*
 * Serializable follow-up plan node that is exchanged as JSON through Jackson: private fields
 * behind getters and setters, public fields for content and attachments, and nested
 * FormAndArticleEntity and ExtraEntity item types. equals and hashCode are built on the same
 * eleven scheduling and content fields, so plans that differ only in ids, status, remind flags or
 * attachments count as duplicates in hash-based collections. The start and end Dates are formatted
 * by the JsonFormat annotations.
 */
package eh.entity.mpi;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

/**
 * 随访计划
 *
 */

public class FollowPlan implements java.io.Serializable {

    private static final long serialVersionUID = 2600193796819901889L;


    private int planNodeId;
    public int mid;
    public int appointRecordId;
    private String planId;
    private int relationDoctorId;    //创建计划医生与患者关联关系ID
    private int planCreator;

    private String planTitle;
    private int planType;

    /**
     * Jackson writes and reads this field as yyyy-MM-dd HH:mm:ss in GMT+8 regardless of the JVM's
     * default time zone; for example, a Date at midnight UTC serializes as 08:00:00 on the same
     * day.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date startDate;

    /**
     * Uses the same pattern and zone as startDate, so both ends of the plan are formatted the same
     * way.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date endDate;

    private int intervalNum;

    private int intervalUnit;

    private int intervalDay;

    private String remindContent;

    /**
     * An int here, whereas FollowModulePlan holds this setting as a nullable Boolean.
     */
    private int remindSign;

    /**
     * remindSelf and remindPatient are ints, and equals and hashCode ignore both.
     */
    private int remindSelf;

    private int remindPatient;

    private int aheadNum;

    private int aheadUnit;

    /**
     * createDate and lastModify are Strings, not Dates, so no JsonFormat applies and they keep
     * whatever text was supplied.
     */
    private String createDate;

    private String lastModify;

    public int progressStatus;

    public String statusText;

    // 患者端展示使用
    public String title;

    // 当前随访计划是否可编辑
    public boolean planEditable;

    public String teamPlanId;   //随访计划id
    public String formId;
    public String formInfo;
    public String articleId;
    public String articleInfo;
    public boolean ifHaveEnclosure;//医生端是否有附件
    public String doctorRemindContent;
    public String doctorFormInfo;
    public String doctorArticleInfo;
    public FollowModulePlan.ExtraMap doctorExtraMap;
    public FollowModulePlan.ExtraMap extraMap;
    public int remindHour;
    /**
     * Both lists hold FollowPlan.ExtraEntity, whose mType uses FollowModulePlan.ExtraType rather
     * than the ExtraType declared in this class.
     */
    public ArrayList<ExtraEntity> extraEntity;
    public ArrayList<ExtraEntity> extraEntity2;
    public int needImage;
    public int moduleId;//使用的模板id
    /**
     * Starts at 1 in every new instance, unlike the other int fields, which start at 0.
     */
    public int followMethod=1;
    public String fromType;//随访来源
    //客户端扩展使用
    public int sendNow;//是否立即随访


    public enum ExtraType{
        Form,
        Article,
        Image,
    }
    public static class FormAndArticleEntity implements Serializable {
        public String id;
        public String title;
    }
    public static class ExtraEntity implements Serializable {
        public String id;
        public FollowModulePlan.ExtraType mType;
        public String title;
    }
    public int getPlanNodeId(){
        return planNodeId;
    }

    public void setPlanNodeId(int planNodeId){
        this.planNodeId = planNodeId;
    }

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public int getRelationDoctorId() {
        return relationDoctorId;
    }

    public void setRelationDoctorId(int relationDoctorId) {
        this.relationDoctorId = relationDoctorId;
    }

    public int getPlanCreator() {
        return planCreator;
    }

    public void setPlanCreator(int planCreator) {
        this.planCreator = planCreator;
    }

    public String getPlanTitle() {
        return planTitle;
    }

    public void setPlanTitle(String planTitle) {
        this.planTitle = planTitle;
    }

    public int getPlanType() {
        return planType;
    }

    public void setPlanType(int planType) {
        this.planType = planType;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public int getIntervalNum() {
        return intervalNum;
    }

    public void setIntervalNum(int intervalNum) {
        this.intervalNum = intervalNum;
    }

    public int getIntervalUnit() {
        return intervalUnit;
    }

    public void setIntervalUnit(int intervalUnit) {
        this.intervalUnit = intervalUnit;
    }

    public int getIntervalDay() {
        return intervalDay;
    }

    public void setIntervalDay(int intervalDay) {
        this.intervalDay = intervalDay;
    }

    public String getRemindContent() {
        return remindContent;
    }

    public void setRemindContent(String remindContent) {
        this.remindContent = remindContent;
    }


    public int getRemindSign() {
        return remindSign;
    }

    public void setRemindSign(int remindSign) {
        this.remindSign = remindSign;
    }

    public int getRemindSelf() {
        return remindSelf;
    }

    public void setRemindSelf(int remindSelf) {
        this.remindSelf = remindSelf;
    }

    public int getRemindPatient() {
        return remindPatient;
    }

    public void setRemindPatient(int remindPatient) {
        this.remindPatient = remindPatient;
    }

    public int getAheadNum() {
        return aheadNum;
    }

    public void setAheadNum(int aheadNum) {
        this.aheadNum = aheadNum;
    }

    public int getAheadUnit() {
        return aheadUnit;
    }

    public void setAheadUnit(int aheadUnit) {
        this.aheadUnit = aheadUnit;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getLastModify() {
        return lastModify;
    }

    public void setLastModify(String lastModify) {
        this.lastModify = lastModify;
    }

    /**
     * Only an object whose runtime class is exactly FollowPlan can be equal, so a subclass
     * instance never equals a FollowPlan. The dates, planTitle and remindContent are compared with
     * Objects.equals, so two nulls match. planNodeId, planId, progressStatus, the remind flags and
     * every public field are ignored; for example, nodes with planNodeId 5 and 6 but identical
     * compared fields are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null && obj.getClass() == FollowPlan.class) {
            FollowPlan fp = (FollowPlan) obj;
            if ((fp.planType == this.planType) && Objects.equals(fp.startDate, this.startDate)
                    && Objects.equals(fp.endDate, this.endDate) && Objects.equals(fp.planTitle, this.planTitle)
                    && (fp.intervalNum == this.intervalNum) && (fp.intervalUnit == this.intervalUnit)
                    && (fp.intervalDay == this.intervalDay) && Objects.equals(fp.remindContent, this.remindContent)
                    && (fp.remindSign == this.remindSign) && (fp.aheadNum == this.aheadNum)
                    && (fp.aheadUnit == this.aheadUnit)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hashes exactly the fields that equals compares, so equal plans share a hash; any change to
     * the field set must be made in both methods. Changing one of these fields after a plan is
     * placed in a HashSet or used as a HashMap key changes its hash and can make it unfindable.
     */
    @Override
    public int hashCode() {
        return Objects.hash(planType, startDate, endDate, planTitle, intervalNum, intervalUnit,
                intervalDay, remindContent, remindSign, aheadNum, aheadUnit);
    }

    /**
     * Static accessor for the serialization constant; it returns the same value regardless of
     * instance.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
