/*
 * Typed list of InvoiceAppointRecord items, so a response object can be cast to it directly.
 */
package com.syteza.ngaridoctor.remoteclinic.http.response;

import com.syteza.ngaridoctor.remoteclinic.bean.InvoiceAppointRecord;

import java.util.ArrayList;

public class InvoiceAppointListResponse extends ArrayList<InvoiceAppointRecord> {
}
