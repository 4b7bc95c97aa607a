/*
 * Queries findValidDepartmentOrgan on basic.departmentService by organId, id and bussType, and
 * reports DepartmentListResponse as the reply type.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.DepartmentListResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder({"organId", "id", "bussType"})
public class FindValidDepartmentOrganRequest implements BaseRequest {
    public int organId;
    public int id ;
    // All three fields are primitive ints, so any left unset are written as 0.
    public int bussType ;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "basic.departmentService";
    }

    @Override
    public Type getResponseClass() {
        return DepartmentListResponse.class;
    }

    @Override
    public String getMethod() {
        return "findValidDepartmentOrgan";
    }
}
