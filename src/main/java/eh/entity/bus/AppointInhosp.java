/*
 * Serializable pre-admission record for a patient: private fields reached through getters and
 * setters carry the request, handling, department, ward and exam details, while two public fields
 * for the campus code and name are assigned directly. Dates are plain strings and are neither
 * parsed nor checked here. Constructors fill at most mpiid; every boxed or reference field starts
 * null, while the primitive prepayment and admissionExamItem start at 0.
 */
package eh.entity.bus;

import java.io.Serializable;

/**
 * 预住院
 */
public class AppointInhosp implements Serializable{
    /**
     * Fixed serialization version; changing it breaks deserializing instances written under the
     * old value.
     */
    private static final long serialVersionUID = 1474337294735177527L;

    /**
     * 预住院id
     */
    private Integer appointInHospId;

    /**
     * 第三方预住院id
     */
    private String organAppointInhospId;

    /**
     * 第三方机构id
     */
    private Integer organId;

    /**
     * 患者属性
     */
    private String mpiid;

    /**
     * 患者姓名
     */
    private String patientName;

    /**
     * 患者性别
     */
    private String patientSex;

    /**
     * 出生日期
     */
    private String birthday;

    /**
     * 患者类型
     */
    private String patientType;

    /**
     * 联系电话
     */
    private String mobile;

    /**
     * 申请医生
     */
    private Integer requestDoctor;

    /**
     * 申请日期
     */
    private String requestDate;

    /**
     * 经办人
     */
    private String operator;

    /**
     * 经办日期
     */
    private String operateDate;

    /**
     * 门诊科室
     */
    private Integer clinicDepart;

    /**
     * 住院科室
     */
    private Integer inHospDepart;

    /**
     * 主治医生
     */
    private Integer attending;

    /**
     * 申请入院日期
     */
    private String requestInDate;

    /**
     * 入院日期
     */
    private String inHospDate;

    /**
     * 实际入院时间
     */
    private String factInDate;

    /**
     * 预交金额（单位：分）
     *
     */
    private int prepayment;

    /**
     * 就近收治 (0 否，1 是)
     *
     */
    private Integer nearbyReceive;

    /**
     * 入院检查
     *
     */
    private Integer admissionExam;

    /**
     * 入院检查项目 (0 无，1 CT检查，2 彩超，3 化验检查)
     *
     */
    private int admissionExamItem;

    /**
     * 特殊检查
     *
     */
    private Integer specialExam;

    /**
     * 特殊检查项目 (0 无，1 手术准备，2 变更手术名称，3 入院检查)
     *
     */
    private String specialExamItem;

    /**
     * 是否手术
     *
     */
    private Integer isOperation;

    /**
     * 手术日期
     *
     */
    private String operationDate;

    /**
     * 入院诊断
     *
     */
    private String clinicDiagnoseis;

    /**
     * 收入路径
     *
     */
    private Integer appointRoad;

    /**
     * 转院ID
     *
     */
    private Integer transferId;

    /**
     * 状态 (1 申请，9 取消，10 办理中，20 预住院，22 费用医保窗口，30 入院完成)
     *
     */
    private Integer status;

    /**
     * 办理日期
     *
     */
    private String confirmDate;

    /**
     * 办理人员
     *
     */
    private String confirmUser;

    /**
     * 办理人员姓名
     *
     */
    private String confirmName;

    /**
     * 门诊科室代码
     *
     */
    private String clinicDepartCode;

    /**
     * 门诊科室名称
     *
     */
    private String clinicDepartName;

    /**
     * 病区代码
     *
     */
    private String wardCode;

    /**
     * 病区名称
     *
     */
    private String wardName;

    /**
     * 门诊医生代码
     *
     */
    private String clinicDoctorCode;

    /**
     * 门诊医生名称
     *
     */
    private String clinicDoctorName;

    /**
     * 备注
     *
     */
    private String remark;

    /**
     * 提醒
     *
     */
    private String notice;

    /**
     * 其他地址
     *
     */
    private String inpAddress;

    /**
     * Public with no getter or setter, unlike the fields above, so callers assign it directly;
     * courtyardAreaText holds the matching name and is not derived from this code.
     */
    public String courtyardArea;//院区代码

    public String courtyardAreaText;//院区名称

    /**
     * Leaves every boxed and reference field null, and prepayment and admissionExamItem at 0.
     */
    public AppointInhosp(){
    }

    /**
     * Sets only mpiid; status therefore stays null rather than any of its listed codes until
     * assigned.
     */
    public AppointInhosp(String mpiid){
        this.mpiid = mpiid;
    }

    /**
     * Null until assigned; nothing here generates it.
     */
    public Integer getAppointInHospId() {
        return appointInHospId;
    }

    public void setAppointInHospId(Integer appointInHospId) {
        this.appointInHospId = appointInHospId;
    }

    /**
     * Kept as text, apart from the numeric appointInHospId; both may be set on the same record.
     */
    public String getOrganAppointInhospId() {
        return organAppointInhospId;
    }

    public void setOrganAppointInhospId(String organAppointInhospId) {
        this.organAppointInhospId = organAppointInhospId;
    }

    public Integer getOrganId() {
        return organId;
    }

    public void setOrganId(Integer organId) {
        this.organId = organId;
    }

    /**
     * The only field that either non-default constructor sets.
     */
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

    public String getPatientSex() {
        return patientSex;
    }

    public void setPatientSex(String patientSex) {
        this.patientSex = patientSex;
    }

    /**
     * Returned as stored; no date format is enforced.
     */
    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getPatientType() {
        return patientType;
    }

    public void setPatientType(String patientType) {
        this.patientType = patientType;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public Integer getRequestDoctor() {
        return requestDoctor;
    }

    public void setRequestDoctor(Integer requestDoctor) {
        this.requestDoctor = requestDoctor;
    }

    /**
     * Like the other date fields, a raw string with no parsing or validation.
     */
    public String getRequestDate() {
        return requestDate;
    }

    public void setRequestDate(String requestDate) {
        this.requestDate = requestDate;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getOperateDate() {
        return operateDate;
    }

    public void setOperateDate(String operateDate) {
        this.operateDate = operateDate;
    }

    /**
     * Numeric department id; clinicDepartCode and clinicDepartName are separate string fields and
     * are not kept in step with it.
     */
    public Integer getClinicDepart() {
        return clinicDepart;
    }

    public void setClinicDepart(Integer clinicDepart) {
        this.clinicDepart = clinicDepart;
    }

    /**
     * Numeric id for the inpatient department, set apart from wardCode and wardName.
     */
    public Integer getInHospDepart() {
        return inHospDepart;
    }

    public void setInHospDepart(Integer inHospDepart) {
        this.inHospDepart = inHospDepart;
    }

    /**
     * Boxed Integer that stays null until set; clinicDoctorCode and clinicDoctorName are separate
     * fields.
     */
    public Integer getAttending() {
        return attending;
    }

    public void setAttending(Integer attending) {
        this.attending = attending;
    }

    public String getRequestInDate() {
        return requestInDate;
    }

    public void setRequestInDate(String requestInDate) {
        this.requestInDate = requestInDate;
    }

    public String getInHospDate() {
        return inHospDate;
    }

    public void setInHospDate(String inHospDate) {
        this.inHospDate = inHospDate;
    }

    /**
     * Separate from requestInDate and inHospDate; no ordering among the three is checked.
     */
    public String getFactInDate() {
        return factInDate;
    }

    public void setFactInDate(String factInDate) {
        this.factInDate = factInDate;
    }

    /**
     * Amount in cents as a primitive int, so it reads 0 when never set, and a value such as 150000
     * stands for 1500.00; the int range caps it at 2147483647 cents, about 21.47 million in
     * currency units.
     */
    public int getPrepayment() {
        return prepayment;
    }

    /**
     * No rounding or range check; pass the cent value, e.g. 9950 for 99.50.
     */
    public void setPrepayment(int prepayment) {
        this.prepayment = prepayment;
    }

    /**
     * Boxed flag: 0, 1, or null when not yet set.
     */
    public Integer getNearbyReceive() {
        return nearbyReceive;
    }

    public void setNearbyReceive(Integer nearbyReceive) {
        this.nearbyReceive = nearbyReceive;
    }

    public Integer getAdmissionExam() {
        return admissionExam;
    }

    public void setAdmissionExam(Integer admissionExam) {
        this.admissionExam = admissionExam;
    }

    /**
     * Primitive int, so an unset item reads 0, which the field's code list treats as no item; an
     * unset value cannot be told apart from an explicit 0.
     */
    public int getAdmissionExamItem() {
        return admissionExamItem;
    }

    public void setAdmissionExamItem(int admissionExamItem) {
        this.admissionExamItem = admissionExamItem;
    }

    public Integer getSpecialExam() {
        return specialExam;
    }

    public void setSpecialExam(Integer specialExam) {
        this.specialExam = specialExam;
    }

    /**
     * Held as a String even though its codes are numbers, so compare with "1" rather than 1.
     */
    public String getSpecialExamItem() {
        return specialExamItem;
    }

    public void setSpecialExamItem(String specialExamItem) {
        this.specialExamItem = specialExamItem;
    }

    /**
     * Boxed and unchecked; operationDate is stored whether or not this is set.
     */
    public Integer getIsOperation() {
        return isOperation;
    }

    public void setIsOperation(Integer isOperation) {
        this.isOperation = isOperation;
    }

    public String getOperationDate() {
        return operationDate;
    }

    public void setOperationDate(String operationDate) {
        this.operationDate = operationDate;
    }

    public String getClinicDiagnoseis() {
        return clinicDiagnoseis;
    }

    public void setClinicDiagnoseis(String clinicDiagnoseis) {
        this.clinicDiagnoseis = clinicDiagnoseis;
    }

    public Integer getAppointRoad() {
        return appointRoad;
    }

    public void setAppointRoad(Integer appointRoad) {
        this.appointRoad = appointRoad;
    }

    /**
     * Null until assigned; nothing here links it to appointRoad.
     */
    public Integer getTransferId() {
        return transferId;
    }

    public void setTransferId(Integer transferId) {
        this.transferId = transferId;
    }

    /**
     * The setter accepts any Integer; nothing here limits it to 1, 9, 10, 20, 22 or 30, or
     * enforces the order of moves between them.
     */
    public Integer getStatus() {
        return status;
    }

    /**
     * Plain assignment with no side effects; confirmDate, confirmUser and confirmName are not
     * updated with it.
     */
    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getConfirmDate() {
        return confirmDate;
    }

    public void setConfirmDate(String confirmDate) {
        this.confirmDate = confirmDate;
    }

    /**
     * Stores the handler's identifier as text; confirmName carries the display name and is set
     * separately.
     */
    public String getConfirmUser() {
        return confirmUser;
    }

    public void setConfirmUser(String confirmUser) {
        this.confirmUser = confirmUser;
    }

    public String getConfirmName() {
        return confirmName;
    }

    public void setConfirmName(String confirmName) {
        this.confirmName = confirmName;
    }

    public String getClinicDepartCode() {
        return clinicDepartCode;
    }

    public void setClinicDepartCode(String clinicDepartCode) {
        this.clinicDepartCode = clinicDepartCode;
    }

    public String getClinicDepartName() {
        return clinicDepartName;
    }

    public void setClinicDepartName(String clinicDepartName) {
        this.clinicDepartName = clinicDepartName;
    }

    /**
     * wardCode and wardName are independent strings; setting one does not change the other.
     */
    public String getWardCode() {
        return wardCode;
    }

    public void setWardCode(String wardCode) {
        this.wardCode = wardCode;
    }

    public String getWardName() {
        return wardName;
    }

    public void setWardName(String wardName) {
        this.wardName = wardName;
    }

    public String getClinicDoctorCode() {
        return clinicDoctorCode;
    }

    public void setClinicDoctorCode(String clinicDoctorCode) {
        this.clinicDoctorCode = clinicDoctorCode;
    }

    public String getClinicDoctorName() {
        return clinicDoctorName;
    }

    public void setClinicDoctorName(String clinicDoctorName) {
        this.clinicDoctorName = clinicDoctorName;
    }

    /**
     * Free-text alternative address, returned as stored.
     */
    public String getInpAddress() {
        return inpAddress;
    }

    public void setInpAddress(String inpAddress) {
        this.inpAddress = inpAddress;
    }

    /**
     * notice and remark are independent free-text fields with separate accessors.
     */
    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * Plain assignment; an existing remark is replaced, not appended to.
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }


}
