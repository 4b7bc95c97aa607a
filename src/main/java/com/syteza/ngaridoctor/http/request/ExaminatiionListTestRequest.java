/*
 * Has the same fields and defaults as ExaminatiionListRequest but goes to
 * findLabRecordListByDoctorIdAndStatus on ecdr.labRecordService, with ExaminationTestList as the
 * reply type.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.ExaminationTestList;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder({"doctorId", "flag", "start", "limit"})
public class ExaminatiionListTestRequest implements BaseRequest {
    public String doctorId;
    public int flag;
    public int start;
    // The default page size is 15, and start begins at 0 because it has no initializer.
    public int limit = 15;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "ecdr.labRecordService";
    }

    @Override
    public Type getResponseClass() {
        return ExaminationTestList.class;
    }

    @Override
    public String getMethod() {
        return "findLabRecordListByDoctorIdAndStatus";
    }
}
