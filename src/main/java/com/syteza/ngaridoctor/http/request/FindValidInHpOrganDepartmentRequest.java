/*
 * Has the same fields, order and reply type as FindValidDepartmentOrganRequest but calls
 * findValidInHpOrganDepartment on basic.departmentService.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.DepartmentListResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder({"organId", "id", "bussType"})
public class FindValidInHpOrganDepartmentRequest implements BaseRequest {
    public int organId;
    public int id ;
    // Primitive, like organId and id, so an unset bussType is sent as 0.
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
        return "findValidInHpOrganDepartment";
    }
}
