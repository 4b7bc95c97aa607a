/*
 * Describes a single remote call, getCourseParamAndTokenForDoctor on live.courseConfigService,
 * carrying one organization id and naming the class that the reply is read into.
 */
package com.syteza.ngaridoctor.lightlive.https;

import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.lightlive.https.response.CourseConfigService_getCourseParamForDoctorResponse;

import java.lang.reflect.Type;

public class CourseConfigService_getCourseParamForDoctorRequest implements BaseRequest {
    /**
     * 机构Id
     */
    public int organId;

    @Override
    public String getServiceId() {
        return "live.courseConfigService";
    }

    @Override
    public String getMethod() {
        return "getCourseParamAndTokenForDoctor";
    }

    @Override
    public Type getResponseClass() {
        // The reply is mapped into CourseConfigService_getCourseParamForDoctorResponse, which
        // carries the price rules and material lists.
        return CourseConfigService_getCourseParamForDoctorResponse.class;
    }

    @Override
    public String getUrl() {
        return null;
    }
}
