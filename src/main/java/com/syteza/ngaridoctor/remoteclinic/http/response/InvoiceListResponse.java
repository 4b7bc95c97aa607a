/*
 * Typed list of InvoiceRecord items, used as a response body type.
 */
package com.syteza.ngaridoctor.remoteclinic.http.response;

import com.syteza.ngaridoctor.remoteclinic.http.request.InvoiceRecord;

import java.util.ArrayList;

public class InvoiceListResponse extends ArrayList<InvoiceRecord>{
}
