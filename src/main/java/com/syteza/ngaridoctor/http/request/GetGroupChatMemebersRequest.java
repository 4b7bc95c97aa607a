/*
 * Sends a groupId to findDoctorsByGroupId on mc.meetClinicGroupMemberService and reads the reply
 * as GroupMembersListResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.syteza.ngaridoctor.http.response.GroupMembersListResponse;

import java.lang.reflect.Type;

/**
 * Loads the members of a group chat.
 */
@JsonPropertyOrder("groupId")
public class GetGroupChatMemebersRequest implements BaseRequest {

    /**
     * A String id, null unless set.
     */
    public String groupId;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "mc.meetClinicGroupMemberService";
    }

    @Override
    public String getMethod() {
        return "findDoctorsByGroupId";
    }

    @Override
    public Type getResponseClass() {
        return GroupMembersListResponse.class;
    }
}
