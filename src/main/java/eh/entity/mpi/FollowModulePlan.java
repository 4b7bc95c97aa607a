/*
 * Serializable template for one follow-up plan node: eleven private int and Boolean fields behind
 * getters and setters, public fields for form, article and reminder content, and two ExtraMap
 * attachments. ExtraMap groups lists of ExtraEntity items, each tagged with an ExtraType, together
 * with boolean switches. FollowPlan reuses ExtraMap and ExtraType from this class. toString
 * reports only the eleven private fields.
 */
package eh.entity.mpi;

import java.io.Serializable;
import java.util.List;

/**
 * 随访计划模板
 *
 */
public class FollowModulePlan implements Serializable {


    private int mpid;
    private int mid;
    private int intervalNum;
    private int intervalUnit;
    private int intervalDay;
    /**
     * A boxed Boolean, so it is null until set; unboxing a null from getRemindSign into a boolean
     * throws NullPointerException. FollowPlan stores the same setting as an int, so copying
     * between the two needs an explicit conversion.
     */
    private Boolean remindSign;
    private String content;
    private int intervalDayUnit;
    private int planType;
    private int aheadNum;
    private int aheadUnit;

    public String formId;
    public String formInfo;

    public String articleId;
    public String articleInfo;

    public String doctorContent;
    public String doctorArticleInfo;
    public String doctorFormInfo;
    public String doctorRemindContent;//随访提醒
    public boolean remindSelf;
    public boolean remindPatient;
    /**
     * doctorExtraMap and extraMap are separate objects, both null until assigned.
     */
    public ExtraMap doctorExtraMap;
    public ExtraMap extraMap;

    /**
     * This needImage is separate from the one inside ExtraMap; nothing here keeps the two in sync.
     */
    public int needImage;
    //客户端扩展使用
    public int sendNow;//是否立即随访

    public int remindHour;

    /**
     * One attachment: an id, its kind and a title.
     */
    public static class ExtraEntity implements Serializable {
        public String id;
        public ExtraType mType;
        public String title;
    }

    /**
     * Two ExtraEntity lists plus flags; nothing here enforces that the onlyForm, onlyArticle,
     * onlyImage and nothing flags agree with what the lists contain.
     */
    public static class ExtraMap implements Serializable {
        public List<ExtraEntity> formList;
        public List<ExtraEntity> articleList;
        public boolean onlyForm;
        public boolean onlyArticle;
        public boolean onlyImage;
        public boolean nothing;
        public int scheduleId;
        public boolean isFromDate;
        public boolean morething;
        public FollowupFormChangedBody followupFormChanged;
        public int needImage;
    }

    public enum ExtraType {
        Form,
        Article,
        Image,
    }

    public int getMpid() {
        return mpid;
    }

    public void setMpid(int mpid) {
        this.mpid = mpid;
    }

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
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


    public Boolean getRemindSign() {
        return remindSign;
    }

    public void setRemindSign(Boolean remindSign) {
        this.remindSign = remindSign;
    }


    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }


    public int getIntervalDayUnit() {
        return intervalDayUnit;
    }

    public void setIntervalDayUnit(int intervalDayUnit) {
        this.intervalDayUnit = intervalDayUnit;
    }

    public int getPlanType() {
        return planType;
    }

    public void setPlanType(int planType) {
        this.planType = planType;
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

    /**
     * Public fields such as formId, extraMap and sendNow never appear in this output; a null
     * remindSign prints as "null".
     */
    @Override
    public String toString() {
        return "FollowModulePlan{" +
                "mpid=" + mpid +
                ", mid=" + mid +
                ", intervalNum=" + intervalNum +
                ", intervalUnit=" + intervalUnit +
                ", intervalDay=" + intervalDay +
                ", remindSign=" + remindSign +
                ", content='" + content + '\'' +
                ", intervalDayUnit=" + intervalDayUnit +
                ", planType=" + planType +
                ", aheadNum=" + aheadNum +
                ", aheadUnit=" + aheadUnit +
                '}';
    }
}
