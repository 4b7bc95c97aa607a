/*
 * Request that sends a live-session edit to method "updateLive" on "mc.liveInfoService", with
 * every editable value held in one nested Param object rather than on the request itself.
 */
package com.syteza.ngaridoctor.http.request;

import java.io.Serializable;
import java.lang.reflect.Type;

public class UpdateLiveRequest implements BaseRequest {

    /**
     * Stays null until the caller assigns it. Every Param field is a boxed or reference type, so
     * unset values stay null rather than becoming 0 or false.
     */
    public Param param;

    @Override
    public String getServiceId() {
        return "mc.liveInfoService";
    }

    @Override
    public String getMethod() {
        return "updateLive";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }

    @Override
    public String getUrl() {
        return null;
    }


    public static class Param implements Serializable {
        public Integer id;
        public String title;
        public String detail;
        public Boolean autoRecording;
        public Boolean autoPublishRecording;
        public Integer seeScope;
        public String startTime;
        public String endTime;
        public String location;
        public String nemoNumber;
        public String livePhoto;
    }
}
