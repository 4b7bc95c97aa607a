package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.core.type.TypeReference;
import com.syteza.ngaridoctor.http.response.EmploymentAddressList;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Loads the doctor's employments in other organs than oganId, with their clinic addresses.
 */
@JsonPropertyOrder({"oganId", "doctorId"})
public class FindEmploymentListByOther implements BaseRequest {

    public Integer oganId;
    public Integer doctorId;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "basic.employmentService";
    }

    @Override
    public String getMethod() {
        return "findEmploymentListByOther";
    }

    @Override
    public Type getResponseClass() {
        return new TypeReference<ArrayList<EmploymentAddressList>>() {
        }.getType();
    }
}
