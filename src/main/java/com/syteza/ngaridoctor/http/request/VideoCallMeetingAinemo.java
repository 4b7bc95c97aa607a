/*
 * Request for mc.tj_videoService.videoCallMeetingAinemo, the same service as
 * MeetingIsValidRequest; the answer is read as VideoCallMeetingAinemoResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.syteza.ngaridoctor.http.response.VideoCallMeetingAinemoResponse;

import java.lang.reflect.Type;

/**
 * Starts the video meeting of a consultation.
 */
@JsonPropertyOrder({"meetclinicId", "doctorid"})
public class VideoCallMeetingAinemo implements BaseRequest {

    public int meetclinicId;
    // Serialized under the key doctorid exactly as written; both ids are ints, 0 until set.
    public int doctorid;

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
        return "videoCallMeetingAinemo";
    }

    @Override
    public Type getResponseClass() {
        return VideoCallMeetingAinemoResponse.class;
    }
}
