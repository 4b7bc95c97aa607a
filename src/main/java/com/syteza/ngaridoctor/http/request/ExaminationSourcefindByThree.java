/*
 * Queries findRealTimeSource on ecdr.checkSource with an organ item, a body code and name, a
 * worktype, a work date and a checkAppointId, and reports CheckSourceList as the reply type.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.CheckSourceList;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder({"organItemId", "bodyCode", "bodyName", "worktype", "workDate", "checkAppointId"})
public class ExaminationSourcefindByThree implements BaseRequest {
    public int organItemId;
    public String bodyCode;
    public String bodyName;
    public int worktype;
    public String workDate;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "ecdr.checkSource";
    }

    @Override
    public Type getResponseClass() {
        return CheckSourceList.class;
    }

    @Override
    public String getMethod() {
        return "findRealTimeSource";
    }

    // Declared after the methods, but the class-level property order still writes it last.
    public int checkAppointId;
}
