/*
 * Builds a createLive call to mc.liveInfoService from a nested Param block plus a platform string,
 * and reports CreateLiveResponse as the reply type. The caller fills in Param, while playtform
 * comes preset.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.CreateLiveResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder({"param", "playtform"})
public class CreateLiveRequest implements BaseRequest {
    public Param param;
    // Preset to android, so it is sent with that value unless overwritten. Jackson uses the field
    // name as the JSON key, so renaming the field changes the key.
    public String playtform = "android";


    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "mc.liveInfoService";
    }

    @Override
    public String getMethod() {
        return "createLive";
    }

    @Override
    public Type getResponseClass() {
        return CreateLiveResponse.class;
    }

    // The primitive booleans default to false, while the Integer fields stay null when unset
    // instead of becoming 0.
    public static class Param {

        public boolean autoPublishRecording;
        public boolean autoRecording;
        public Integer doctorId;
        public String nemoNumber;
        public String detail;
        public String endTime;
        public String livePhoto;
        public String title;
        public String location;
        public Integer organId;
        public Integer seeScope;
        public String startTime;
    }
}
