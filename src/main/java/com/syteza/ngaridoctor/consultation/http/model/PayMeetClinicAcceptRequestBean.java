/*
 * Serializable request body for accepting a paid consultation: the result id and consultation id,
 * plus the executing organ, department and doctor, all as nullable Integers.
 */
package com.syteza.ngaridoctor.consultation.http.model;

import java.io.Serializable;

/**
 * @description : 付费会诊接诊（确认接诊付款）
 */

public class PayMeetClinicAcceptRequestBean implements Serializable {
    public Integer meetClinicResultId;
    public Integer meetClinicId;
    /**
     * 执行机构／科室／医生
     */
    public Integer exeOrgan;
    public Integer exeDepart;
    public Integer exeDoctor;
}
