/*
 * Read-only amounts total, selfPaid, deductible, balance, guarantee and prepayment, each held as a
 * String, so any arithmetic needs parsing first and an unset amount reads null.
 */
package com.tortalix.business.patientinfo.model;

/**
 * 病人费用
 */
public class PatientCost {
    private String total;
    private String selfPaid;
    private String deductible;
    private String balance;
    private String guarantee;
    private String prepayment;

    public String getTotal() {
        return total;
    }

    public String getSelfPaid() {
        return selfPaid;
    }

    public String getDeductible() {
        return deductible;
    }

    public String getBalance() {
        return balance;
    }

    public String getGuarantee() {
        return guarantee;
    }

    public String getPrepayment() {
        return prepayment;
    }
}
