/*
 * Pages findAndCountMyFormList on pm.followQueryService for one doctor, filtered by assess type,
 * write type and a date, and reports FindMyFormList as the reply type.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.FindMyFormList;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;
import java.util.Date;

@JsonPropertyOrder({"doctId", "assessType", "writeType", "date", "start", "limit"})
public class FindFormListRequest implements BaseRequest {
    public int doctId;
    public int assessType;
    public int writeType;
    // The only reference-typed field, so it alone can be null; how a set value is written depends
    // on the Jackson mapper settings.
    public Date date;
    public int start;
    // Unlike the other list requests, this has no default, so an unset limit is sent as 0.
    public int limit;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "pm.followQueryService";
    }

    @Override
    public Type getResponseClass() {
        return FindMyFormList.class;
    }

    @Override
    public String getMethod() {
        return "findAndCountMyFormList";
    }
}
