/*
 * Holds one pending task as public fields with no methods; int fields such as bussId, bussType and
 * status read 0 until assigned, String fields read null, and dates like showDate and requestTime
 * stay unparsed Strings.
 */
package com.syteza.ngaridoctor.http.model;

import java.io.Serializable;

public class PendingTask implements Serializable {
    public int id;
    public int bussId;
    public String mpiId;
    public String patientName;
    public String patientType;
    public String patientSex;
    public String patientBirthday;
    public int doctorId;
    public int targetDoctorId;
    public int bussType;
    public int teamFlag;
    public String showDate;
    public String info;
    public String requestTime;
    public int grade;
    public int status;
    public int servicepackFlag;
    public String pageBussTypeText;
    public int pageBussType;
}
