/*
 * Serializable appointment record covering the patient's identity and contact, the booking organ,
 * department, doctor and slot (work date and type, start and end times, order number), the price,
 * status codes with display texts, and the other party of a transfer (opp fields) or a virtual
 * clinic (virtual fields). @JsonAutoDetect with field visibility ANY lets Jackson read and write
 * every field directly, private ones included, so fields that have only a setter, only a getter or
 * no accessor still appear in JSON. Most accessors are setters for filling in a record.
 */
package eh.entity.bus;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.io.Serializable;

/**
 * 预约记录
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class AppointRecord implements Serializable {
    /**
     * Boxed, so it stays null until the record has an id; getId and getAppointRecordId both return
     * this field.
     */
    private Integer appointRecordId;
    private String mpiid;
    private String patientName;
    /**
     * Has a setter but no getter; it still serializes through field visibility.
     */
    private String certId;
    private String linkTel;
    private String appointUser;
    private String appointOragn; //预约机构
    /**
     * These ints read 0 when they are never set, unlike the boxed doctorId, which reads null.
     */
    private int transferId;
    private int appointSourceId;
    private String organAppointId;
    private int organId;
    private String appointDepartId;
    /**
     * Public and also has a setter; both paths write the same field.
     */
    public String appointDepartName;
    private Integer doctorId;
    /**
     * Dates and times are kept as Strings, and nothing here parses or checks their format.
     */
    private String workDate;
    private int workType;
    private int sourceType;
    private int sourceLevel;
    private String startTime;
    private String endTime;
    private String appointDate;
    private int orderNum;
    private int appointRoad;
    /**
     * Public, with no accessors; these fields are read and written directly.
     */
    public int appointClient;
    public int appointPath;
    /**
     * Public primitive that reads 0.0 when unset; setClinicPrice writes the same field.
     */
    public double clinicPrice;
    public String confirmClinicAddr;
    /**
     * Public and also behind a getter and setter. Changing it does not update appointStatusText,
     * which has a getter only.
     */
    public int appointStatus;
    private String appointStatusText;
    public int clinicStatus;
    /**
     * Has a getter only, so it is filled only by direct field access such as Jackson's.
     */
    private String cancelResean;
    /**
     * The flag and telClinicId are set separately, and setting one does not change the other.
     */
    private int telClinicFlag;
    private String telClinicId;
    private int clinicObject;
    private int oppType;
    /**
     * Boxed, so the other party's organ can be null, while the own organId defaults to 0.
     */
    private Integer oppOrgan;
    private String oppdepart;
    private String oppdepartName;
    private Integer oppdoctor;
    private String oppdoctorText;
    /**
     * A boxed Boolean has three states: null, true and false. Callers that unbox it must handle
     * null.
     */
    public Boolean ifVirtual;
    public Integer virtualOrgan;
    public String virtualOrganText;
    public Integer virtualDoctor;
    public String virtualDoctorText;
    /**
     * Code and text are separate public fields and are not kept in step here.
     */
    public Integer receiveStatus;
    public String receiveStatusText;
    public String summary;
    public String oppSummary;
    public String patientDesc;
    /**
     * As a primitive, it reads false when absent.
     */
    public boolean ifCreateFollowPlan;
    public Integer triggerId;
    /**
     * Has a setter but no getter; Jackson still reads it through field visibility.
     */
    private String appointName; //预约人姓名

    /**
     * Same as getAppointRecordId(): remote clinic screens name the record id this way.
     */
    public Integer getId() {
        return appointRecordId;
    }

    public Integer getAppointRecordId() {
        return appointRecordId;
    }

    public String getMpiid() {
        return mpiid;
    }

    public void setMpiid(String mpiid) {
        this.mpiid = mpiid;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public void setCertId(String certId) {
        this.certId = certId;
    }

    public String getLinkTel() {
        return linkTel;
    }

    public void setLinkTel(String linkTel) {
        this.linkTel = linkTel;
    }

    public String getAppointUser() {
        return appointUser;
    }

    public void setAppointUser(String appointUser) {
        this.appointUser = appointUser;
    }

    public String getAppointOragn() {
        return appointOragn;
    }

    public void setAppointOragn(String appointOragn) {
        this.appointOragn = appointOragn;
    }

    public int getTransferId() {
        return transferId;
    }

    public void setTransferId(int transferId) {
        this.transferId = transferId;
    }

    public void setAppointSourceId(int appointSourceId) {
        this.appointSourceId = appointSourceId;
    }

    public String getOrganAppointId() {
        return organAppointId;
    }

    public void setOrganAppointId(String organAppointId) {
        this.organAppointId = organAppointId;
    }

    public int getOrganId() {
        return organId;
    }

    public void setOrganId(int organId) {
        this.organId = organId;
    }

    public void setAppointDepartId(String appointDepartId) {
        this.appointDepartId = appointDepartId;
    }

    public void setAppointDepartName(String appointDepartName) {
        this.appointDepartName = appointDepartName;
    }

    public void setDoctorId(Integer doctorId) {
        this.doctorId = doctorId;
    }

    public void setWorkDate(String workDate) {
        this.workDate = workDate;
    }

    public void setWorkType(int workType) {
        this.workType = workType;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setSourceLevel(int sourceLevel) {
        this.sourceLevel = sourceLevel;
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

    public String getAppointDate() {
        return appointDate;
    }

    public void setAppointDate(String appointDate) {
        this.appointDate = appointDate;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public void setAppointRoad(int appointRoad) {
        this.appointRoad = appointRoad;
    }

    public void setClinicPrice(double clinicPrice) {
        this.clinicPrice = clinicPrice;
    }

    public void setConfirmClinicAddr(String confirmClinicAddr) {
        this.confirmClinicAddr = confirmClinicAddr;
    }

    public int getAppointStatus() {
        return appointStatus;
    }

    public void setAppointStatus(int appointStatus) {
        this.appointStatus = appointStatus;
    }

    public String getAppointStatusText() {
        return appointStatusText;
    }

    public int getClinicStatus() {
        return clinicStatus;
    }

    public void setClinicStatus(int clinicStatus) {
        this.clinicStatus = clinicStatus;
    }

    public String getCancelResean() {
        return cancelResean;
    }

    public int getTelClinicFlag() {
        return telClinicFlag;
    }

    public void setTelClinicFlag(int telClinicFlag) {
        this.telClinicFlag = telClinicFlag;
    }

    public String getTelClinicId() {
        return telClinicId;
    }

    public void setTelClinicId(String telClinicId) {
        this.telClinicId = telClinicId;
    }

    public void setClinicObject(int clinicObject) {
        this.clinicObject = clinicObject;
    }

    public void setOppType(int oppType) {
        this.oppType = oppType;
    }

    public void setOppOrgan(Integer oppOrgan) {
        this.oppOrgan = oppOrgan;
    }

    public void setOppdepart(String oppdepart) {
        this.oppdepart = oppdepart;
    }

    public String getOppdepartName() {
        return oppdepartName;
    }

    public void setOppdepartName(String oppdepartName) {
        this.oppdepartName = oppdepartName;
    }

    public void setOppdoctor(Integer oppdoctor) {
        this.oppdoctor = oppdoctor;
    }

    public String getOppdoctorText() {
        return oppdoctorText;
    }

    public void setAppointName(String appointName) {
        this.appointName = appointName;
    }
}
