/*
 * Serializable request body for refusing a paid consultation. The two ids are primitive ints that
 * default to 0, while the executing organ, doctor and department and the cause may be null.
 */
package com.syteza.ngaridoctor.consultation.http.model;

import java.io.Serializable;

/**
 * @description : 付费会诊拒绝
 */

public class PayMeetClinicRefuseRequestBean implements Serializable {
    public int meetClinicResultId;
    public int meetClinicId;
    /**
     * 执行机构／科室／医生
     */
    public Integer exeOrgan;
    public Integer exeDoctor;
    public Integer exeDepart;
    /**
     * 拒绝原因
     */
    public String cause;
}
