/*
 * The body of a queue request for a cloud clinic; targetDoctor and targetOrgan are Integers and
 * may stay null, while requestDoctor and requestOrgan are ints and default to 0.
 */
package com.syteza.ngaridoctor.http.model;

import java.io.Serializable;

/**
 * 云门诊排队申请
 */
public class CloudLineUpRequestObj implements Serializable {
    public String telClinicId;
    public int clinicType;
    public String mpiId;
    public String patientName;
    public String patientMobile;
    public int requestDoctor;
    public int requestOrgan;
    public Integer targetDoctor;
    public Integer targetOrgan;
}
