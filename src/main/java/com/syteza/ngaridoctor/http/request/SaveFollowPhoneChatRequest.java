/*
 * Describes a call to saveFollowPhoneChat on pm.followChatService. The call has a single untyped
 * map argument and a null response type.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;
import java.util.Map;

@JsonPropertyOrder({"map"})
public class SaveFollowPhoneChatRequest implements BaseRequest {
    // This is a raw Map, so nothing checks its keys or value types at compile time.
    public Map map;

    @Override
    public String getServiceId() {
        return "pm.followChatService";
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getMethod() {
        return "saveFollowPhoneChat";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }
}
