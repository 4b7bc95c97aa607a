/*
 * Describes a paged call to queryRequestAppointListWithMpiId on
 * appoint.queryAppointRecordForDocService. It uses the same result type as QueryAppointRecordList
 * but has no organ, job or id-card filters.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.AppointBeanListResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

@JsonPropertyOrder({"doctorId", "flag", "mark", "start", "limit", "mpid"})
public class QueryRequestAppointList implements BaseRequest {
    public String doctorId;
    public int flag;
    public int mark;
    public int start;
    // A page holds 15 records by default, and start gives the offset.
    public int limit = 15;
    public String mpid;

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
        return "queryRequestAppointListWithMpiId";
    }

    @Override
    public Class<? extends Serializable> getResponseClass() {
        return AppointBeanListResponse.class;
    }
}
