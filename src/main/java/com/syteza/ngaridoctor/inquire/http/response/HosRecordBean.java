/*
 * Carries one record in a reply: identifiers and display text as flat public fields, plus the
 * per-item lines in the hosRecordDetails list.
 */
package com.syteza.ngaridoctor.inquire.http.response;

import java.io.Serializable;
import java.util.List;

public class HosRecordBean implements Serializable {
    public int consultId;//会话ID
    public int recordId;//病历ID
    public String organDiseaseName;//诊断
    public String clinicDate;//看诊时间
    public String doctorName;//医生名称
    public String deptName;//科室名称
    public List<HosRecordDetails> hosRecordDetails;
}
