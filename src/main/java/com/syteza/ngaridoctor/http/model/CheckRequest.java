/*
 * Holds the fields of one check request as a plain Serializable bean, mixing private fields
 * reached through getters and setters with public fields that callers read and write directly. No
 * method does more than store or return a value, so nothing is validated, converted or derived
 * here, and setters may be called in any order. Primitive int fields start at 0 and String or
 * object fields at null, so an unset numeric field cannot be told apart from an explicit 0. The
 * Jackson annotation on patientID shows the class is mapped to JSON by Jackson, whose default
 * visibility reads public fields and public getters.
 */
package com.syteza.ngaridoctor.http.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import eh.entity.bus.SessionInfo;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class structure;
 * adding, removing or retyping a field changes it and stops previously serialized instances from
 * being read back.
 */
public class CheckRequest implements Serializable {
    /**
     * Starts at 0 until setCheckRequestId is called, and if the property is absent during Jackson
     * deserialization the field keeps that 0, so the value alone does not show whether an id was
     * ever supplied.
     */
    private int checkRequestId;
    private String mpiid;
    private String patientName;
    private String patientSex;
    private String patientType;
    private String certId;
    private String mobile;
    private String disease;
    private String diseasesHistory;
    private String purpose;
    private int organId;
    private String checkType;

    private String examinationTypeName;
    private int checkItemId;
    private String checkItemName;
    private String checkBody;
    private String bodyPartName;
    private int checkAppointId;
    private int chkSourceId;
    /**
     * Dates here, including startDate, endDate and requestDate, are kept as Strings with no
     * parsing or format check, whereas CheckTestDetialBean holds its dates as java.util.Date, so
     * moving values between the two needs an explicit conversion.
     */
    private String checkDate;
    private int workType;

    private String startDate;
    private String endDate;
    private int orderNum;
    private int requestOrgan;
    private int requestDepartId;
    private int requestDoctorId;

    private String requestDate;
    /**
     * payFlag and status are plain ints, and nothing in this class ties them to statusName or
     * statusText, so a caller that changes one must update the matching text itself.
     */
    private int payFlag;
    private int status;
    private String statusName;
    private String requestString;
    private String statusText;
    private String organIdText;
    private String patientSexText;
    /**
     * With NON_NULL, Jackson leaves patientID out of the JSON output while it is null; because the
     * field is public and has no accessor, Jackson reads and writes it directly under its field
     * name.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public String patientID;


    /**
     * Returns the private organDocID field declared further down; field position in a Java class
     * does not affect the accessor.
     */
    public String getOrganDocID() {
        return organDocID;
    }

    public void setOrganDocID(String organDocID) {
        this.organDocID = organDocID;
    }

    private String organDocID;



    private String patientTypeText;
    private String cancelResean;
    public String getCancelResean() {
        return cancelResean;
    }

    public void setCancelResean(String cancelResean) {
        this.cancelResean = cancelResean;
    }


    /**
     * Setters only assign, with no range, null or format checks, so whatever value is given is
     * passed on unchanged to every reader of this bean.
     */
    public void setCheckRequestId(int checkRequestId) {
        this.checkRequestId = checkRequestId;
    }

    public void setMpiid(String mpiid) {
        this.mpiid = mpiid;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public void setPatientSex(String patientSex) {
        this.patientSex = patientSex;
    }

    public void setPatientType(String patientType) {
        this.patientType = patientType;
    }

    public void setCertId(String certId) {
        this.certId = certId;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setDisease(String disease) {
        this.disease = disease;
    }

    public void setDiseasesHistory(String diseasesHistory) {
        this.diseasesHistory = diseasesHistory;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public void setOrganId(int organId) {
        this.organId = organId;
    }

    public void setCheckType(String checkType) {
        this.checkType = checkType;
    }

    public void setExaminationTypeName(String examinationTypeName) {
        this.examinationTypeName = examinationTypeName;
    }

    public void setCheckItemId(int checkItemId) {
        this.checkItemId = checkItemId;
    }

    public void setCheckItemName(String checkItemName) {
        this.checkItemName = checkItemName;
    }

    public void setCheckBody(String checkBody) {
        this.checkBody = checkBody;
    }

    public void setBodyPartName(String bodyPartName) {
        this.bodyPartName = bodyPartName;
    }

    public void setCheckAppointId(int checkAppointId) {
        this.checkAppointId = checkAppointId;
    }

    public void setChkSourceId(int chkSourceId) {
        this.chkSourceId = chkSourceId;
    }

    public void setCheckDate(String checkDate) {
        this.checkDate = checkDate;
    }

    public void setWorkType(int workType) {
        this.workType = workType;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public void setRequestOrgan(int requestOrgan) {
        this.requestOrgan = requestOrgan;
    }

    public void setRequestDepartId(int requestDepartId) {
        this.requestDepartId = requestDepartId;
    }

    public void setRequestDoctorId(int requestDoctorId) {
        this.requestDoctorId = requestDoctorId;
    }

    public void setRequestDate(String requestDate) {
        this.requestDate = requestDate;
    }

    public void setPayFlag(int payFlag) {
        this.payFlag = payFlag;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public void setRequestString(String requestString) {
        this.requestString = requestString;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public void setOrganIdText(String organIdText) {
        this.organIdText = organIdText;
    }

    public void setPatientSexText(String patientSexText) {
        this.patientSexText = patientSexText;
    }

    public void setPatientTypeText(String patientTypeText) {
        this.patientTypeText = patientTypeText;
    }

    /**
     * Getters return the stored value itself: null for a String field and 0 for an int field whose
     * setter was never called.
     */
    public int getCheckRequestId() {
        return checkRequestId;
    }

    public String getMpiid() {
        return mpiid;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getPatientSex() {
        return patientSex;
    }

    public String getPatientType() {
        return patientType;
    }

    public String getCertId() {
        return certId;
    }

    public String getMobile() {
        return mobile;
    }

    public String getDisease() {
        return disease;
    }

    public String getDiseasesHistory() {
        return diseasesHistory;
    }

    public String getPurpose() {
        return purpose;
    }

    public int getOrganId() {
        return organId;
    }

    public String getCheckType() {
        return checkType;
    }

    public String getExaminationTypeName() {
        return examinationTypeName;
    }

    public int getCheckItemId() {
        return checkItemId;
    }

    public String getCheckItemName() {
        return checkItemName;
    }

    public String getCheckBody() {
        return checkBody;
    }

    public String getBodyPartName() {
        return bodyPartName;
    }

    public int getCheckAppointId() {
        return checkAppointId;
    }

    public int getChkSourceId() {
        return chkSourceId;
    }

    public String getCheckDate() {
        return checkDate;
    }

    public int getWorkType() {
        return workType;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public int getRequestOrgan() {
        return requestOrgan;
    }

    public int getRequestDepartId() {
        return requestDepartId;
    }

    public int getRequestDoctorId() {
        return requestDoctorId;
    }

    public String getRequestDate() {
        return requestDate;
    }

    public int getPayFlag() {
        return payFlag;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusName() {
        return statusName;
    }

    public String getRequestString() {
        return requestString;
    }

    public String getStatusText() {
        return statusText;
    }

    public String getOrganIdText() {
        return organIdText;
    }

    public String getPatientSexText() {
        return patientSexText;
    }
    /**
     * The public fields from here on bypass the accessor pattern above. If sessionInfo is
     * non-null, Java serialization of this object succeeds only when the SessionInfo instance is
     * itself serializable; otherwise writing it throws NotSerializableException.
     */
    public SessionInfo sessionInfo;
    public String bodyCode;
    public String bodyName;
    public String complain;
    public String diseaseCode;
    public String memo;

    /**
     * organItemId is a primitive int defaulting to 0, while labItemId and labClassId below are
     * boxed Integers that stay null until assigned, so only those two can signal an absent value.
     */
    public int organItemId;
    public Integer labItemId;
    public String labItemName;
    public Integer labClassId;
    public String labAddress;
    /**
     * price is held as a String, so any arithmetic on it needs parsing by the caller.
     */
    public String price;
    public String processingMethod;
    public String checkAddr;
}
