/*
 * Holds one doctor's consultation settings as a serializable record, keyed by doctorId. Two styles
 * of field sit side by side: public fields that callers read and write directly with no accessors,
 * and private boxed fields behind getters and setters. Most status and price getters turn a null
 * field into 0, 0d, false or the empty string and store that default back. After the first call
 * the field is no longer null. The other getters, for the time slots, intervalTime, appointDays
 * and the recommendation and first-consult flags, return null when nothing was set, and every
 * setter stores its argument unchanged.
 */
package eh.entity.bus;

import java.io.Serializable;
import java.sql.Time;

public class ConsultSet implements Serializable {

    /**
     * Fixed serialization id: while it stays the same, streams written before a field was added or
     * removed can still be read, and changing it makes older streams fail with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -6430944684834090819L;

    /**
     * Public primitive flags start as false on a new instance and have no accessors, so callers
     * set and read them directly.
     */
    public boolean onLineConsultHasFiling;
    public boolean appointConsultHasFiling;
    public boolean recipeConsultHasFiling;
    public boolean canSign;

    public boolean remindInTen;//距离面诊10分钟是否发消息提醒医生

    public boolean checkLabPermissions; //是否是申请检验权限

    //常规门诊数量显示与按钮
    public int normalNcClinicStatus;
    /**
     * normalNcClinicDesc stays null until assigned.
     */
    public String normalNcClinicDesc;
    /**
     * Boxed Double, so unlike the primitive price fields below it stays null until assigned and
     * must be null-checked before unboxing.
     */
    public Double normalNcClinicPrice;

    /**
     *    是否修改图文咨询费用
     */
    public boolean canModifyOnLineConsultPrice;

    /**
     *             是否修改面诊咨询费用
     */
    public boolean canModifyAppointConsultPrice;

    /**
     *             是否修改急会诊咨询费用
     */
    public boolean canModifyProfessorConsultPrice;

    /**
     *              是否修改处方咨询费用
     */
    public boolean canModifyRecipeConsultPrice;

    /**
     * 是否显示复方会诊相关描述
     */
    public boolean professorConsultShowFlag;

    //图文咨询剩余数量显示与按钮
    public boolean onLineConsultNumButton;

    /**
     * Primitive count, 0 on a new instance; no getter substitutes any other default for it.
     */
    public int onLineConsultNum;
    public String onLineConsultDesc;

    public boolean canModifyOnLineConsultStatus;

    //复方会诊相关
    public int professorConsultStatus;
    /**
     * Primitive double, so it reads 0.0 when unset, the same value the boxed price getters further
     * down report for a null field.
     */
    public double professorConsultPrice;
    public String professorConsultDesc;

    //处方咨询相关
    public int recipeConsultStatus;
    public double recipeConsultPrice;
    public boolean canModifyRecipeConsultStatus;
    public String recipeConsultDesc;

    //是否修改面诊咨询状态
    public boolean canModifyAppointConsultStatus;

    public String appointConsultDesc;

    /**
     * The assess name, message, status and id fields come in appoint and on-line pairs; the String
     * members stay null until assigned, while the int statuses start at 0.
     */
    public String appointConsultAssessName;
    public String onLineConsultAssessName;

    public String appointConsultAssessMessage;
    public String onLineConsultAssessMessage;

    public int appointConsultAssessStatus;
    public int onLineConsultAssessStatus;

    public String onLineConsultAssessId;
    public String appointConsultAssessId;

    //收益细分业务类型ID
    public int revenueSubBusType = -1;

    /**
     * The private boxed fields from here on are reached only through the accessors below, and only
     * some of those getters replace null with a default.
     */
    private Double appointConsultActualPrice;
    private Double appointConsultPrice;
    private Boolean appointRecomFlag;
    private Boolean firstAppointConsultFlag;
    private Boolean firstOnLineConsultFlag;
    private Double onLineConsultActualPrice;
    private Double onLineConsultPrice;
    private Boolean onLineRecomFlag;
    private Double patientTransferPrice;
    private Boolean patientTransferRecomFlag;
    private Integer patientTransferStatus;
    /**
     * Set by the one-argument and full constructors; after the no-argument constructor it stays
     * null until setDoctorId is called.
     */
    private Integer doctorId;
    private Integer onLineStatus;
    private Integer appointStatus;
    private Integer transferStatus;
    private Integer meetClinicStatus;
    private Boolean signStatus;
    private Double signPrice;
    private String signTime;
    /**
     * intervalTime and appointDays are returned as stored, so they are null when unset, because
     * their getters substitute no default.
     */
    private Integer intervalTime;
    private Integer appointDays;
    /**
     * Seven start/end pairs, each a java.sql.Time for a time of day; the constructor and setters
     * store whatever they are given, without comparing start against end.
     */
    private Time startTime1;
    private Time endTime1;
    private Time startTime2;
    private Time endTime2;
    private Time startTime3;
    private Time endTime3;
    private Time startTime4;
    private Time endTime4;
    private Time startTime5;
    private Time endTime5;
    private Time startTime6;
    private Time endTime6;
    private Time startTime7;
    private Time endTime7;

    /**
     * Leaves every boxed field null and every primitive at its default, while revenueSubBusType
     * still starts at -1.
     */
    public ConsultSet(){}
    /**
     * Sets only doctorId; every other private field stays null until set or until a defaulting
     * getter is called.
     */
    public ConsultSet(Integer doctorId) {
        this.doctorId = doctorId;
    }

    /**
     * Copies each argument into the matching private field without checks, so null arguments stay
     * null until a defaulting getter runs. The public fields and the price, recommendation,
     * actual-price and first-consult fields are not parameters and keep their initial values.
     */
    public ConsultSet(Integer doctorId, Integer onLineStatus,
                      Integer appointStatus, Integer transferStatus,
                      Integer meetClinicStatus, Boolean signStatus,
                      Double signPrice, String signTime, Integer intervalTime,
                      Integer appointDays, Time startTime1, Time endTime1,
                      Time startTime2, Time endTime2, Time startTime3,
                      Time endTime3, Time startTime4, Time endTime4,
                      Time startTime5, Time endTime5, Time startTime6,
                      Time endTime6, Time startTime7, Time endTime7) {
        this.doctorId = doctorId;
        this.onLineStatus = onLineStatus;
        this.appointStatus = appointStatus;
        this.transferStatus = transferStatus;
        this.meetClinicStatus = meetClinicStatus;
        this.signStatus = signStatus;
        this.signPrice = signPrice;
        this.signTime = signTime;
        this.intervalTime = intervalTime;
        this.appointDays = appointDays;
        this.startTime1 = startTime1;
        this.endTime1 = endTime1;
        this.startTime2 = startTime2;
        this.endTime2 = endTime2;
        this.startTime3 = startTime3;
        this.endTime3 = endTime3;
        this.startTime4 = startTime4;
        this.endTime4 = endTime4;
        this.startTime5 = startTime5;
        this.endTime5 = endTime5;
        this.startTime6 = startTime6;
        this.endTime6 = endTime6;
        this.startTime7 = startTime7;
        this.endTime7 = endTime7;
    }

    public Integer getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(Integer doctorId) {
        this.doctorId = doctorId;
    }

    /**
     * A null status becomes 0 and is written back, so the first call changes the object and later
     * direct reads of the field see 0. The transfer, appoint, meet-clinic and patient-transfer
     * status getters follow the same pattern.
     */
    public Integer getOnLineStatus() {
        if(onLineStatus == null){
            onLineStatus = 0;
        }
        return onLineStatus;
    }

    public void setOnLineStatus(Integer onLineStatus) {
        this.onLineStatus = onLineStatus;
    }

    public Integer getAppointStatus() {
        if(appointStatus == null){
            appointStatus = 0;
        }
        return appointStatus;
    }

    public void setAppointStatus(Integer appointStatus) {
        this.appointStatus = appointStatus;
    }

    public Integer getTransferStatus() {
        if(transferStatus == null){
            transferStatus = 0;
        }
        return transferStatus;
    }

    public void setTransferStatus(Integer transferStatus) {
        this.transferStatus = transferStatus;
    }

    public Integer getMeetClinicStatus() {
        if(meetClinicStatus == null){
            meetClinicStatus = 0;
        }
        return meetClinicStatus;
    }

    public void setMeetClinicStatus(Integer meetClinicStatus) {
        this.meetClinicStatus = meetClinicStatus;
    }

    /**
     * Same write-back pattern: a null sign status is stored as false and then returned.
     */
    public Boolean getSignStatus() {
        if(signStatus == null){
            signStatus = false;
        }
        return signStatus;
    }

    public void setSignStatus(Boolean signStatus) {
        this.signStatus = signStatus;
    }

    /**
     * A null price is stored as 0d. For example, after new ConsultSet(5) this returns 0.0, and the
     * field stays non-null afterwards.
     */
    public Double getSignPrice() {
        if(signPrice == null){
            signPrice = 0d;
        }
        return signPrice;
    }

    public void setSignPrice(Double signPrice) {
        this.signPrice = signPrice;
    }

    /**
     * A null value is stored as the empty string, so callers can call String methods on the result
     * without a null check.
     */
    public String getSignTime() {
        if(signTime == null){
            signTime="";
        }
        return signTime;
    }

    public void setSignTime(String signTime) {
        this.signTime = signTime;
    }

    /**
     * Unlike the status getters, this returns null if the value was never set, and unboxing that
     * result into an int throws NullPointerException.
     */
    public Integer getIntervalTime() {
        return intervalTime;
    }

    public void setIntervalTime(Integer intervalTime) {
        this.intervalTime = intervalTime;
    }

    public Integer getAppointDays() {
        return appointDays;
    }

    public void setAppointDays(Integer appointDays) {
        this.appointDays = appointDays;
    }

    /**
     * Each slot getter returns the stored Time as is, or null when unset; the same holds for all
     * seven start/end pairs.
     */
    public Time getStartTime1() {
        return startTime1;
    }

    public void setStartTime1(Time startTime1) {
        this.startTime1 = startTime1;
    }

    public Time getEndTime1() {
        return endTime1;
    }

    public void setEndTime1(Time endTime1) {
        this.endTime1 = endTime1;
    }

    public Time getStartTime2() {
        return startTime2;
    }

    public void setStartTime2(Time startTime2) {
        this.startTime2 = startTime2;
    }

    public Time getEndTime2() {
        return endTime2;
    }

    public void setEndTime2(Time endTime2) {
        this.endTime2 = endTime2;
    }

    public Time getStartTime3() {
        return startTime3;
    }

    public void setStartTime3(Time startTime3) {
        this.startTime3 = startTime3;
    }

    public Time getEndTime3() {
        return endTime3;
    }

    public void setEndTime3(Time endTime3) {
        this.endTime3 = endTime3;
    }

    public Time getStartTime4() {
        return startTime4;
    }

    public void setStartTime4(Time startTime4) {
        this.startTime4 = startTime4;
    }

    public Time getEndTime4() {
        return endTime4;
    }

    public void setEndTime4(Time endTime4) {
        this.endTime4 = endTime4;
    }

    public Time getStartTime5() {
        return startTime5;
    }

    public void setStartTime5(Time startTime5) {
        this.startTime5 = startTime5;
    }

    public Time getEndTime5() {
        return endTime5;
    }

    public void setEndTime5(Time endTime5) {
        this.endTime5 = endTime5;
    }

    public Time getStartTime6() {
        return startTime6;
    }

    public void setStartTime6(Time startTime6) {
        this.startTime6 = startTime6;
    }

    public Time getEndTime6() {
        return endTime6;
    }

    public void setEndTime6(Time endTime6) {
        this.endTime6 = endTime6;
    }

    public Time getStartTime7() {
        return startTime7;
    }

    public void setStartTime7(Time startTime7) {
        this.startTime7 = startTime7;
    }

    public Time getEndTime7() {
        return endTime7;
    }

    public void setEndTime7(Time endTime7) {
        this.endTime7 = endTime7;
    }


    /**
     * A null price is stored back as 0d, the same as the appoint, transfer and actual price
     * getters in this class.
     */
    public Double getOnLineConsultPrice() {
        if(onLineConsultPrice == null){
            onLineConsultPrice = 0d;
        }
        return onLineConsultPrice;
    }

    public void setOnLineConsultPrice(Double onLineConsultPrice) {
        this.onLineConsultPrice = onLineConsultPrice;
    }

    public Double getAppointConsultPrice() {
        if(appointConsultPrice == null){
            appointConsultPrice = 0d;
        }
        return appointConsultPrice;
    }

    public void setAppointConsultPrice(Double appointConsultPrice) {
        this.appointConsultPrice = appointConsultPrice;
    }

    /**
     * A null value defaults to 0 and is written back, like the other status getters.
     */
    public Integer getPatientTransferStatus() {
        if(patientTransferStatus == null){
            patientTransferStatus = 0;
        }
        return patientTransferStatus;
    }

    public void setPatientTransferStatus(Integer patientTransferStatus) {
        this.patientTransferStatus = patientTransferStatus;
    }

    public Double getPatientTransferPrice() {
        if(patientTransferPrice == null){
            patientTransferPrice = 0d;
        }
        return patientTransferPrice;
    }

    public void setPatientTransferPrice(Double patientTransferPrice) {
        this.patientTransferPrice = patientTransferPrice;
    }

    /**
     * The recommendation and first-consult flag getters do not default, so they return null until
     * set, and unboxing a null result into boolean throws NullPointerException.
     */
    public Boolean getOnLineRecomFlag() {
        return onLineRecomFlag;
    }

    public void setOnLineRecomFlag(Boolean onLineRecomFlag) {
        this.onLineRecomFlag = onLineRecomFlag;
    }

    public Boolean getAppointRecomFlag() {
        return appointRecomFlag;
    }

    public void setAppointRecomFlag(Boolean appointRecomFlag) {
        this.appointRecomFlag = appointRecomFlag;
    }

    public Boolean getPatientTransferRecomFlag() {
        return patientTransferRecomFlag;
    }

    public void setPatientTransferRecomFlag(Boolean patientTransferRecomFlag) {
        this.patientTransferRecomFlag = patientTransferRecomFlag;
    }

    public Boolean getFirstOnLineConsultFlag() {
        return firstOnLineConsultFlag;
    }

    public void setFirstOnLineConsultFlag(Boolean firstOnLineConsultFlag) {
        this.firstOnLineConsultFlag = firstOnLineConsultFlag;
    }

    /**
     * The actual-price getters default null to 0d and store it, as the list-price getters do; each
     * actual price is held apart from its list price, and no code here derives one from the other.
     */
    public Double getOnLineConsultActualPrice() {
        if(onLineConsultActualPrice == null){
            onLineConsultActualPrice = 0d;
        }
        return onLineConsultActualPrice;
    }

    public void setOnLineConsultActualPrice(Double onLineConsultActualPrice) {
        this.onLineConsultActualPrice = onLineConsultActualPrice;
    }

    public Boolean getFirstAppointConsultFlag() {
        return firstAppointConsultFlag;
    }

    public void setFirstAppointConsultFlag(Boolean firstAppointConsultFlag) {
        this.firstAppointConsultFlag = firstAppointConsultFlag;
    }

    public Double getAppointConsultActualPrice() {
        if(appointConsultActualPrice == null){
            appointConsultActualPrice = 0d;
        }
        return appointConsultActualPrice;
    }

    public void setAppointConsultActualPrice(Double appointConsultActualPrice) {
        this.appointConsultActualPrice = appointConsultActualPrice;
    }
}
