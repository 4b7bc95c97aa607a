/*
 * Same three target ids as RequestMeetClinicRequestBean: institution, department and doctor, each
 * a plain int.
 */
package com.syteza.ngaridoctor.consultation.http.model;

import java.io.Serializable;

public class RequestYjMeetClinicRequestBean implements Serializable {
    /**
     * 机构
     */
    public int targetOrgan;
    /**
     * 科室
     */
    public int targetDepart;
    /**
     * 医生
     */
    public int targetDoctor;
}
