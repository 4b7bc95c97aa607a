/*
 * Describes a department service call whose method name is not fixed: getMethod returns the method
 * field as it stands, so the caller must assign it before sending. The reply is decoded as
 * VilidProfessionListResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.VilidProfessionListResponse;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder({"organId", "professionType", "doctorId", "flag"})
public class FindValidOrganProfessionNewRequest implements BaseRequest {
    public Integer organId;
    public Integer flag = 0;
    // Left out of the JSON when null, as is doctorId below, so both are sent only when the caller
    // sets them; flag instead defaults to 0 and is always written.
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public Integer professionType;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public Integer doctorId;
    // Kept out of the JSON body; it only supplies the remote method name that getMethod returns,
    // and stays null unless assigned.
    @JsonIgnore
    public String method;


    @Override
    public String getServiceId() {
        return "basic.departmentService";
    }

    @Override
    public String getMethod() {
        return method;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public Type getResponseClass() {
        return VilidProfessionListResponse.class;
    }


}
