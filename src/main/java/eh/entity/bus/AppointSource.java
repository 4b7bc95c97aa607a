/*
 * Holds one appointment-slot record: its organ, department, doctor, date and time window, capacity
 * counts, stop flag and cloud-clinic flags, plus display-only text fields. Values come in through
 * one of three constructors of growing width or through setters, and go out through getters or the
 * public fields. No method derives one field from another, so every value is exactly what a caller
 * stored. The class is Serializable with a fixed serialVersionUID, and it is Cloneable, so clone
 * gives a field-by-field copy that shares referenced objects such as inDoctor with the original.
 */
package eh.entity.bus;

import com.fasterxml.jackson.annotation.JsonIgnore;

import eh.entity.base.Doctor;

import java.io.Serializable;

public class AppointSource implements Serializable, Cloneable {
    /**
     * Fixed so serialized instances stay readable while the field layout stays compatible;
     * changing it makes data serialized earlier fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 6232874768249407338L;

    /**
     * Numeric identifier that every constructor with arguments sets; after the no-argument
     * constructor it stays 0 until setAppointSourceId is called.
     */
    private int appointSourceId;

    /**
     * 所属医院机构
     */
    private int organId;

    /**
     * 号源id
     */
    private String organSourceId;

    /**
     * 预约科室 可以是实际的小科
     */
    private String appointDepartCode;

    /**
     * 预约科室名称
     */
    private String appointDepartName;

    /**
     * 预约医生账号
     */
    private int doctorId;

    /**
     * 预约日期
     */
    private String workDate;

    /**
     * 预约时段类型 1：上午，2：中午，3：下午，4：晚上
     */
    private int workType;

    /**
     * 预约号源类型 0-老号源，1-普通号源，2-专家号源
     */
    private int sourceType;

    /**
     * 挂号级别
     */
    private int sourceLevel;

    /**
     * 号源费用
     */
    private double price;

    /**
     * 开始时间
     */
    private String startTime;

    /**
     * 结束时间
     */
    private String endTime;

    /**
     * 号源数量
     */
    private int sourceNum;

    /**
     * 已预约数量
     */
    private int usedNum;

    /**
     * 序号
     */
    private int orderNum;

    /**
     * 停诊标志 0-未停诊 1-停诊
     */
    private int stopFlag;

    /**
     * 创建时间
     */
    private String createDate;

    /**
     * 医院排班号
     */
    private String organSchedulingId;

    /**
     * 预约科室Id
     */
    private int appointDepartId;

    /**
     * Jackson skips this Doctor reference when writing or reading JSON, so it carries data only
     * inside the JVM; clone copies the reference, not the Doctor.
     */
    @JsonIgnore
    public Doctor inDoctor;

    /**
     * 是否云门诊 0,不是  1，是
     */
    private int cloudClinic;

    /**
     * 0图文问诊，1视频问诊
     */
    private int cloudClinicType;

    /**
     * 修改时间
     */
    private String modifyDate;

    /**
     * 原号源ID
     */
    private String originalSourceId;

    /**
     * 地址
     */
    private String clinicAddr;

    /**
     * Public field with no getter, setter or constructor assignment; it stays null unless a caller
     * assigns it, and Jackson's default visibility still serializes it as a public field.
     */
    public String priceDesc;
    
    /**
     * 来源标志
     */
    private int fromFlag;

    /**
     * 周几
     */
    private String week;
    
    /**
     * 号源剩余号数
     */
    private Long remainder;

    /**
     * 1代表微信端用户，默认为1
     */
    public int appointClient=1;
    
    /**
     * Leaves every field at its Java default (0, 0.0 or null) except appointClient, which its
     * initializer sets to 1; setters must fill in the rest.
     */
    public AppointSource() {

    }

    /**
     * Sets only the scheduling core: id, organ, department code, date, period, source type, time
     * window, order and stop flag. A slot built here reports getDoctorId() 0, getSourceNum() 0,
     * getPrice() 0.0 and a null department name.
     */
    public AppointSource(int appointSourceId, int organId, String appointDepartCode, String workDate, int workType,
                         int sourceType, String startTime, String endTime, int orderNum, int stopFlag) {
        this.appointSourceId = appointSourceId;
        this.organId = organId;
        this.appointDepartCode = appointDepartCode;
        this.workDate = workDate;
        this.workType = workType;
        this.sourceType = sourceType;
        this.startTime = startTime;
        this.endTime = endTime;
        this.orderNum = orderNum;
        this.stopFlag = stopFlag;
    }

    /**
     * Adds organSourceId, department name, doctor, level, price, capacity and createDate to the
     * short form. It leaves organSchedulingId, appointDepartId, the cloud-clinic flags and every
     * later field at their defaults.
     */
    public AppointSource(int appointSourceId, int organId, String organSourceId, String appointDepartCode,
                         String appointDepartName, int doctorId, String workDate, int workType, int sourceType,
                         int sourceLevel, double price, String startTime, String endTime, int sourceNum, int usedNum,
                         int orderNum, int stopFlag, String createDate) {

        this.appointSourceId = appointSourceId;
        this.organId = organId;

        this.organSourceId = organSourceId;
        this.appointDepartCode = appointDepartCode;
        this.appointDepartName = appointDepartName;
        this.doctorId = doctorId;
        this.workDate = workDate;
        this.workType = workType;
        this.sourceType = sourceType;
        this.sourceLevel = sourceLevel;
        this.price = price;
        this.startTime = startTime;
        this.endTime = endTime;
        this.sourceNum = sourceNum;
        this.usedNum = usedNum;
        this.orderNum = orderNum;
        this.stopFlag = stopFlag;
        this.createDate = createDate;
    }



    /**
     * Widest constructor: the eighteen arguments above plus organSchedulingId, appoinDepartId and
     * the two cloud-clinic flags. modifyDate, originalSourceId, clinicAddr, fromFlag, week,
     * remainder, priceDesc, inDoctor and the display texts are still left unset.
     */
    public AppointSource(int appointSourceId, int organId, String organSourceId,
            String organSchedulingId, String appointDepartCode,
            String appointDepartName, int doctorId, String workDate,
            int workType, int sourceType, int sourceLevel, double price,
            String startTime, String endTime, int sourceNum, int usedNum,
            int orderNum, int stopFlag, String createDate,
            int appoinDepartId,
            int cloudClinic, int cloudClinicType) {
        // Explicit call to Object's constructor; it behaves the same as the implicit call the
        // other constructors make.
        super();
        this.appointSourceId = appointSourceId;
        this.organId = organId;
        this.organSourceId = organSourceId;
        // organSchedulingId is the fourth argument, right after organSourceId, although its field
        // is declared much later. Positional callers must follow the parameter order, not the
        // field order.
        this.organSchedulingId = organSchedulingId;
        this.appointDepartCode = appointDepartCode;
        this.appointDepartName = appointDepartName;
        this.doctorId = doctorId;
        this.workDate = workDate;
        this.workType = workType;
        this.sourceType = sourceType;
        this.sourceLevel = sourceLevel;
        this.price = price;
        this.startTime = startTime;
        this.endTime = endTime;
        this.sourceNum = sourceNum;
        this.usedNum = usedNum;
        this.orderNum = orderNum;
        this.stopFlag = stopFlag;
        this.createDate = createDate;
        // The parameter appoinDepartId fills the appointDepartId field, so getAppointDepartId
        // returns it.
        this.appointDepartId = appoinDepartId;
        this.cloudClinic = cloudClinic;
        this.cloudClinicType = cloudClinicType;
    }

    public int getAppointDepartId() {
        return appointDepartId;
    }

    public void setAppointDepartId(int appoinDepartId) {
        this.appointDepartId = appoinDepartId;
    }

    public int getAppointSourceId() {
        return appointSourceId;
    }

    public void setAppointSourceId(int appointSourceId) {
        this.appointSourceId = appointSourceId;
    }

    public int getOrganId() {
        return organId;
    }

    public void setOrganId(int organId) {
        this.organId = organId;
    }

    public String getOrganSourceId() {
        return organSourceId;
    }

    public void setOrganSourceId(String organSourceId) {
        this.organSourceId = organSourceId;
    }

    public String getAppointDepartCode() {
        return appointDepartCode;
    }

    public void setAppointDepartCode(String appointDepartCode) {
        this.appointDepartCode = appointDepartCode;
    }

    public String getAppointDepartName() {
        return appointDepartName;
    }

    public void setAppointDepartName(String appointDepartName) {
        this.appointDepartName = appointDepartName;
    }

    public int getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(int doctorId) {
        this.doctorId = doctorId;
    }

    public String getWorkDate() {
        return workDate;
    }

    public void setWorkDate(String workDate) {
        this.workDate = workDate;
    }

    public int getWorkType() {
        return workType;
    }

    /**
     * Accepts any int; the 1 to 4 period codes are a convention only, and workTypeText has to be
     * set separately for display.
     */
    public void setWorkType(int workType) {
        this.workType = workType;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getSourceLevel() {
        return sourceLevel;
    }

    public void setSourceLevel(int sourceLevel) {
        this.sourceLevel = sourceLevel;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getSourceNum() {
        return sourceNum;
    }

    public void setSourceNum(int sourceNum) {
        this.sourceNum = sourceNum;
    }

    public int getUsedNum() {
        return usedNum;
    }

    /**
     * sourceNum and usedNum are stored independently. Nothing here keeps usedNum at or below
     * sourceNum or recomputes remainder from them, so sourceNum 10 with usedNum 12 is kept as
     * given.
     */
    public void setUsedNum(int usedNum) {
        this.usedNum = usedNum;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public int getStopFlag() {
        return stopFlag;
    }

    /**
     * Stores the value as given; the 0/1 meaning is not checked, and stopFlagText is not updated
     * to match.
     */
    public void setStopFlag(int stopFlag) {
        this.stopFlag = stopFlag;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getOrganSchedulingId() {
        return organSchedulingId;
    }

    public void setOrganSchedulingId(String organSchedulingId) {
        this.organSchedulingId = organSchedulingId;
    }

    public int getCloudClinicType() {
        return cloudClinicType;
    }

    public void setCloudClinicType(int cloudClinicType) {
        this.cloudClinicType = cloudClinicType;
    }

    public int getCloudClinic() {
        return cloudClinic;
    }

    public void setCloudClinic(int cloudClinic) {
        this.cloudClinic = cloudClinic;
    }

    public String getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(String modifyDate) {
        this.modifyDate = modifyDate;
    }

    public String getOriginalSourceId() {
        return originalSourceId;
    }

    public void setOriginalSourceId(String originalSourceId) {
        this.originalSourceId = originalSourceId;
    }

    public String getClinicAddr() {
        return clinicAddr;
    }

    public void setClinicAddr(String clinicAddr) {
        this.clinicAddr = clinicAddr;
    }

    public int getFromFlag() {
        return fromFlag;
    }

    public void setFromFlag(int fromFlag) {
        this.fromFlag = fromFlag;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    /**
     * Returns null when remainder was never set, unlike the int counters, so callers that unbox it
     * must check for null first.
     */
    public Long getRemainder() {
        return remainder;
    }

    public void setRemainder(Long remainder) {
        this.remainder = remainder;
    }

    // *****************************************以下为show属性****************************************//
    private String doctorIdText;
    /**
     * Display counterparts of the coded fields above. Each is an independent string filled in by
     * callers, so changing doctorId, stopFlag or another code leaves its Text field as it was.
     */
    private String organIdText;
    private String stopFlagText;
    private String cloudClinicText;
    private String cloudClinicTypeText;
    private String fromFlagText;
    private String workTypeText;
    private String sourceTypeText;
    private String sourceLevelText;

    public void setDoctorIdText(String doctorIdText) {
        this.doctorIdText = doctorIdText;
    }

    public void setOrganIdText(String organIdText) {
        this.organIdText = organIdText;
    }

    public void setStopFlagText(String stopFlagText) {
        this.stopFlagText = stopFlagText;
    }

    public void setCloudClinicText(String cloudClinicText) {
        this.cloudClinicText = cloudClinicText;
    }

    public void setCloudClinicTypeText(String cloudClinicTypeText) {
        this.cloudClinicTypeText = cloudClinicTypeText;
    }

    public void setFromFlagText(String fromFlagText) {
        this.fromFlagText = fromFlagText;
    }

    public void setWorkTypeText(String workTypeText) {
        this.workTypeText = workTypeText;
    }

    public void setSourceTypeText(String sourceTypeText) {
        this.sourceTypeText = sourceTypeText;
    }

    public void setSourceLevelText(String sourceLevelText) {
        this.sourceLevelText = sourceLevelText;
    }

    public String getDoctorIdText() {
        return doctorIdText;
    }

    public String getOrganIdText() {
        return organIdText;
    }

    public String getStopFlagText() {
        return stopFlagText;
    }

    public String getCloudClinicText() {
        return cloudClinicText;
    }

    public String getCloudClinicTypeText() {
        return cloudClinicTypeText;
    }

    public String getFromFlagText() {
        return fromFlagText;
    }

    public String getWorkTypeText() {
        return workTypeText;
    }

    public String getSourceTypeText() {
        return sourceTypeText;
    }

    public String getSourceLevelText() {
        return sourceLevelText;
    }

    @Override
    public AppointSource clone() {
        // Object.clone copies every field value. Primitives are duplicated, while inDoctor,
        // remainder and the Strings are shared with the original, so changing the shared Doctor
        // through the copy also affects the source.
        AppointSource o = null;
        try {
            o = (AppointSource) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }
}
