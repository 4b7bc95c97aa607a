package com.syteza.ngaridoctor.consultation.http.model;

import java.io.Serializable;

/**
 * @description : 会诊报告
 */

public class SaveMeetReportNewRequestBean implements Serializable {
    /**
     * 会诊报告id
     */
    public int meetClinicResultId;

    /**
     * 会诊报告内容
     */
    public String meetReport;

    /**
     * 会诊报告图片
     */
    public String reportImgs;

    /**
     * 执行医生
     */
    public int exeDoctor;
    /**
     * 执行科室
     */
    public int exeDepart;
    /**
     * 执行机构
     */
    public int exeOrgan;
}
