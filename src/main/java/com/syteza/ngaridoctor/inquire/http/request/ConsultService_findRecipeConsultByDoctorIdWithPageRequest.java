/*
 * Describes one paged call to method findRecipeConsultByDoctorIdWithPage of service
 * consult.consultService, with the reply read as a ConsultList. The public fields hold the call's
 * arguments: a doctor id, a status, a patient name filter and the index and limit values.
 * JsonPropertyOrder sets the order in which Jackson writes the named properties.
 */
package com.syteza.ngaridoctor.inquire.http.request;

import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.inquire.data.ConsultList;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder({"doctorId", "status", "patName", "startIndex", "pageSize"})
public class ConsultService_findRecipeConsultByDoctorIdWithPageRequest implements BaseRequest {
    @Override
    public Type getResponseClass() {
        return ConsultList.class;
    }

    @Override
    public String getMethod() {
        return "findRecipeConsultByDoctorIdWithPage";
    }

    @Override
    public String getServiceId() {
        return "consult.consultService";
    }

    @Override
    public String getUrl() {
        return null;
    }

    public int doctorId;
    public String patName ;
    public int index;
    public int limit;
    public int status;
}
