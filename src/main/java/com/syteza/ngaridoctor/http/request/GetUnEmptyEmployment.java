/*
 * Request for basic.employmentService.getUnEmptyEmployment with the doctor id as its one argument;
 * the answer is read as one EmploymentAddressList.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.syteza.ngaridoctor.http.response.EmploymentAddressList;

import java.lang.reflect.Type;

/**
 * Loads the doctor's employments that have a clinic address.
 */
@JsonPropertyOrder("doctorId")
public class GetUnEmptyEmployment implements BaseRequest {

    /**
     * Held as a String, unlike the int doctor id of some other requests; null until set.
     */
    public String doctorId;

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
        return "getUnEmptyEmployment";
    }

    @Override
    public Type getResponseClass() {
        // A single object is named, not a list of them.
        return EmploymentAddressList.class;
    }
}
