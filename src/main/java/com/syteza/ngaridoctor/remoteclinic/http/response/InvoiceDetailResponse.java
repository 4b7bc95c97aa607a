/*
 * Serializable pair of one invoice and its InvoiceAppointRecord list; the details screen shows the
 * invoice and forwards each record's id.
 */
package com.syteza.ngaridoctor.remoteclinic.http.response;

import com.syteza.ngaridoctor.remoteclinic.bean.InvoiceAppointRecord;
import com.syteza.ngaridoctor.remoteclinic.http.request.InvoiceRecord;

import java.io.Serializable;
import java.util.ArrayList;

public class InvoiceDetailResponse implements Serializable {
    public ArrayList<InvoiceAppointRecord> caRecordDTOList;
    public InvoiceRecord invoiceRecord;
}
