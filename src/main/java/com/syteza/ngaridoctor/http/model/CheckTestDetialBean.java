/*
 * Carries many of the same request and patient field names as CheckRequest, but only as public
 * fields, with numbers boxed as Integer and dates as java.util.Date; nothing is validated or
 * derived, and every field is read or written directly.
 */
package com.syteza.ngaridoctor.http.model;

import eh.entity.bus.SessionInfo;

import java.io.Serializable;
import java.util.Date;

public class CheckTestDetialBean implements Serializable {
    public String cancelResean;

    public Integer labRecordId;

    public Integer requestOrgan;

    public Integer requestDepartId;

    public String patientID;

    public String checkAddr;

    public Integer requestDoctorId;

    /**
     * Date fields hold references to mutable java.util.Date objects, so changing a Date after
     * assigning it also changes what this bean holds.
     */
    public Date requestDate;

    public String requestString;

    public String labSubItem;

    public String processingMethod;

    public String remark;

    public String cancelName;

    public String organRequestNo;

    /**
     * checkAppointId is the only primitive numeric field here, so it reads 0 rather than null when
     * unset.
     */
    public int checkAppointId;

    public Date cancelDate;

    public String patientType;

    public Integer labItemId;

    public String complain;

    public Integer reportId;

    public Date reportDate;

    public String diseasesHistory;

    public Date checkDate;

    public String mpiId;

    public String cardNo;

    public String price;

    public String patientName;

    public String mobile;

    public String patientSex;

    public Integer status;

    public Integer organId;

    public String labAddress;

    public String diseaseCode;

    public Integer payFlag;

    public String statusText;

    public String certId;

    public String statusName;

    public String patientTypeText;

    public String memo;

    public String labItemName;

    public String organDocID;

    public String disease;

    public String patientSexText;

    public Integer labClassId;

    public SessionInfo sessionInfo;

}
