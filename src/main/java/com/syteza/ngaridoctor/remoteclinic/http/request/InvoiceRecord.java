/*
 * Serializable record of one invoice, held in public fields; InvoiceDetailResponse and
 * InvoiceListResponse carry it, and the details screen reads its status, type, address and amount
 * fields.
 */
package com.syteza.ngaridoctor.remoteclinic.http.request;

import java.io.Serializable;

public class InvoiceRecord implements Serializable {
    public int invoiceId;
    public String express;
    public String expressNo;
    public String recipients;
    public String mobile;
    public String address;
    public String location;
    public String email;
    public int type;
    public String title;
    public String taxNumber;
    public String lastModify;
    /**
     * The details screen shows 0 as pending and any other value as finished.
     */
    public int status;
    public String createDate;
    public Double amount;
    public String content;
    public int busType;
    public int invoiceNo;
    public String loginId;
}
