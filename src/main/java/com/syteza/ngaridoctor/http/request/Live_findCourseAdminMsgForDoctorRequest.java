/*
 * Request for live.courseMessageService.findCourseAdminMsgForDoctor. courseId, flag, limit and
 * uuid are serialized in that order, and the answer is read as
 * Live_findCourseAdminMsgForDoctorResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.syteza.ngaridoctor.http.response.Live_findCourseAdminMsgForDoctorResponse;

import java.lang.reflect.Type;

/**
 * Loads the course messages before uuid (the newest when empty), at most limit.
 */
@JsonPropertyOrder({"courseId", "flag", "limit", "uuid"})
public class Live_findCourseAdminMsgForDoctorRequest implements BaseRequest {

    public int courseId;
    public int flag;
    // Upper bound on the messages returned; as an int it is 0 unless set.
    public int limit;
    // The message to page back from; a String, null until set.
    public String uuid;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "live.courseMessageService";
    }

    @Override
    public String getMethod() {
        return "findCourseAdminMsgForDoctor";
    }

    @Override
    public Type getResponseClass() {
        return Live_findCourseAdminMsgForDoctorResponse.class;
    }
}
