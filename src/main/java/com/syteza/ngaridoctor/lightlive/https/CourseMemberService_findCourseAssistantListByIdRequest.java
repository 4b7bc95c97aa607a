/*
 * Asks findCourseAssistantListById on live.courseMemberService for one course's assistants,
 * sending doctorId and then courseId.
 */
package com.syteza.ngaridoctor.lightlive.https;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.lightlive.https.response.PatientList;

import java.lang.reflect.Type;

/**
 * The assistants (patients) the doctor has chosen for a course.
 */
@JsonPropertyOrder({"doctorId", "courseId"})
public class CourseMemberService_findCourseAssistantListByIdRequest implements BaseRequest {
    public int doctorId;
    public int courseId;

    @Override
    public String getServiceId() {
        return "live.courseMemberService";
    }

    @Override
    public String getMethod() {
        return "findCourseAssistantListById";
    }

    @Override
    public Type getResponseClass() {
        // The answer is parsed as a PatientList, a list of Patient objects, which is the kind of
        // list AssistantAdapter displays.
        return PatientList.class;
    }

    @Override
    public String getUrl() {
        return null;
    }
}
