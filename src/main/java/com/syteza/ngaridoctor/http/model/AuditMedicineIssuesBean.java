/*
 * One issue found when a prescription is audited, with lvl and detail as plain strings.
 */
package com.syteza.ngaridoctor.http.model;

import java.io.Serializable;

/**
 * 合理用药审核问题
 */
public class AuditMedicineIssuesBean implements Serializable {
    public String lvl;
    public String detail;
}
