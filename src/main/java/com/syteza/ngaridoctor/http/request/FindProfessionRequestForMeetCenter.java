/*
 * Queries findValidOrganProfessionForMeetCenter on eh.departmentService by organ, with an optional
 * profession type, an optional doctor id and a flag, and reports VilidProfessionListResponse as
 * the reply type.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.VilidProfessionListResponse;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder({"organId", "professionType", "doctorId","flag"})
public class FindProfessionRequestForMeetCenter implements BaseRequest {
    public Integer organId;
    // Left out of the JSON entirely when null, whereas organId has no such rule and is written as
    // null when unset.
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public Integer professionType;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public Integer doctorId;
    // Boxed but preset to 0, so it is sent as 0 unless the caller sets another value.
    public Integer flag = 0;


    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "eh.departmentService";
    }

    @Override
    public Type getResponseClass() {
        return VilidProfessionListResponse.class;
    }

    @Override
    public String getMethod() {
        return "findValidOrganProfessionForMeetCenter";
    }
}
