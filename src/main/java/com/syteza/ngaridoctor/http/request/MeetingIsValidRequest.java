/*
 * Request for mc.tj_videoService.meetingIsValid with one consultation id; the answer is read as
 * MeetingIsValidResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.syteza.ngaridoctor.http.response.MeetingIsValidResponse;

import java.lang.reflect.Type;

/**
 * Asks whether the consultation's video meeting is still valid.
 */
@JsonPropertyOrder("meetclinicId")
public class MeetingIsValidRequest implements BaseRequest {

    /**
     * The same meetclinicId key as IsGroupEnable and VideoCallMeetingAinemo; an int, 0 until set.
     */
    public int meetclinicId;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "mc.tj_videoService";
    }

    @Override
    public String getMethod() {
        return "meetingIsValid";
    }

    @Override
    public Type getResponseClass() {
        // A plain class suffices because this answer type has no generic parameter.
        return MeetingIsValidResponse.class;
    }
}
