/*
 * Has the same fields and null rules as FindProfessionRequestForMeetCenter but calls
 * findValidOrganProfessionForCloud on eh.departmentService, and also reports
 * VilidProfessionListResponse as the reply type.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.VilidProfessionListResponse;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder({"organId", "professionType", "doctorId","flag"})
public class FindProfessionRequestForRemote implements BaseRequest {
    public Integer organId;
    // Omitted from the output when null, like doctorId below; organId is always written, even as
    // null.
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public Integer professionType;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public Integer doctorId;
    // Starts at 0 rather than null, so the flag is sent as 0 by default.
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
        return "findValidOrganProfessionForCloud";
    }
}
