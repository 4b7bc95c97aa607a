/*
 * Asks findTeamsByMemberId on basic.doctorGroupService for the teams of one member and reports
 * DoctorGroupResponse as the reply type.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.DoctorGroupResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder("mPid")
public class DoctorGroupService_FindTeamsByMemberIdRequest implements BaseRequest {
    /**
     * The only serialized field; an unset value is sent as 0.
     */
    public int mPid;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "basic.doctorGroupService";
    }

    @Override
    public Type getResponseClass() {
        return DoctorGroupResponse.class;
    }

    @Override
    public String getMethod() {
        return "findTeamsByMemberId";
    }
}
