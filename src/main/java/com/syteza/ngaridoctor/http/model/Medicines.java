/*
 * One medicine in a rational-use audit: its name, a remark and the list of issues found for it.
 */
package com.syteza.ngaridoctor.http.model;

import java.io.Serializable;
import java.util.List;

/**
 * 合理用药审核结果
 */
public class Medicines implements Serializable {
    public String name;
    public String remark;
    public List<AuditMedicineIssuesBean> auditMedicineIssues;
}
