/*
 * Describes a paged query to queryNewAppointRecordListWithMpiId on
 * appoint.queryAppointRecordForDocService. Paging uses start and limit, and optional patient,
 * job-number and organ filters follow. AppointBeanListResponse is named as the result type.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.AppointBeanListResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

/**
 * Fixes the JSON order of all nine fields.
 */
@JsonPropertyOrder({"doctorId", "flag", "mark", "start", "limit", "mpid", "patientIdCard", "jobNumber", "organId"})
public class QueryAppointRecordList implements BaseRequest {
    public String doctorId;
    public int flag;
    public int mark;
    public int start;
    // Each page asks for 15 records unless the caller changes this value.
    public int limit = 15;
    public String mpid;
    // These three filters default to empty strings, whereas mpid defaults to null.
    public String patientIdCard ="";
    public String jobNumber ="";
    public String organId ="";

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "appoint.queryAppointRecordForDocService";
    }

    @Override
    public String getMethod() {
        return "queryNewAppointRecordListWithMpiId";
    }

    @Override
    public Class<? extends Serializable> getResponseClass() {
        return AppointBeanListResponse.class;
    }
}
