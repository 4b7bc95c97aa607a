/*
 * Pages through findCheckListV2 results on ecdr.checkRequest for one doctor and flag, and reports
 * ExaminationList as the reply type.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.ExaminationList;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder({"doctorId", "flag", "start", "limit"})
public class ExaminatiionListRequest implements BaseRequest {
    public String doctorId;
    public int flag;
    public int start;
    // Defaults to 15 unless the caller changes it. start has no initializer, so it begins at 0.
    public int limit = 15;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "ecdr.checkRequest";
    }

    @Override
    public Type getResponseClass() {
        return ExaminationList.class;
    }

    @Override
    public String getMethod() {
        return "findCheckListV2";
    }
}
