/*
 * One business record of a patient: busType and its name, the doctor, department and organ names,
 * the condition, and two dates kept as strings.
 */
package com.syteza.ngaridoctor.http.model;

import java.io.Serializable;

/**
 * 患者业务记录
 */
public class BussItem implements Serializable {
    public int busType;
    public String busName;
    public String docName;
    public String departName;
    public String organName;
    public String patientCondition;
    public String requestDate;
    public String workDate;
}
