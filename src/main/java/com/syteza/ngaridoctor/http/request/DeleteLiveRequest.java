/*
 * Sends one live id to the deleteLive method of mc.liveInfoService, the service CreateLiveRequest
 * also targets. An unset id goes out as 0.
 */
package com.syteza.ngaridoctor.http.request;

import java.lang.reflect.Type;

public class DeleteLiveRequest implements BaseRequest {

    public int liveID;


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
        return "deleteLive";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }
}
