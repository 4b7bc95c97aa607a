/*
 * Describes a call to myLiveList on mc.liveInfoService for one doctor. MyLiveListResponse is named
 * as the response type.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.MyLiveListResponse;

import java.lang.reflect.Type;

public class MyLiveListRequest implements BaseRequest {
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
        return "myLiveList";
    }

    @Override
    public Type getResponseClass() {
        return MyLiveListResponse.class;
    }

    /**
     * This is an int, so it is 0 when not assigned.
     */
    public int doctorId;
}
