/*
 * Describes the follow chat service's getChatType call, which sends mdpid and doctorId and reads
 * the reply into the nested GetChatTypeBean.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;
import java.lang.reflect.Type;

@JsonPropertyOrder({"organId", "professionType", "flag"})
public class FollowChatService_GetChatTypeRequest implements BaseRequest {

    public String mdpid;
    public int doctorId;

    @Override
    public String getServiceId() {
        return "pm.followChatService";
    }

    @Override
    public String getMethod() {
        return "getChatType";
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public Type getResponseClass() {
        return GetChatTypeBean.class;
    }

    // Reply holder for flag, teamId and sessionId. It is Serializable, and its int fields stay 0
    // unless the decoded reply fills them.
    public static class GetChatTypeBean implements Serializable {
        public int flag;
        public int teamId;
        public String sessionId;
    }
}
