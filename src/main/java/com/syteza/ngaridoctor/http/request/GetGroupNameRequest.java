/*
 * Sends a groupId to getTitleByGroupId on mc.meetClinicGroupService, not the member service that
 * GetGroupChatMemebersRequest uses, and names no reply type.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * Loads the title of a group chat.
 */
@JsonPropertyOrder("groupId")
public class GetGroupNameRequest implements BaseRequest {

    /**
     * The same String group id that GetGroupChatMemebersRequest takes.
     */
    public String groupId;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "mc.meetClinicGroupService";
    }

    @Override
    public String getMethod() {
        return "getTitleByGroupId";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }
}
