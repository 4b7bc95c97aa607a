/*
 * Response for a single video configuration call. The base result holds the multimedia and host
 * values, and the payload is kept as an untyped JSON object in data.
 */
package com.syteza.ngaridoctor.jsvideo.bean;

import com.google.gson.JsonObject;

public class VideoSingleConfigResult extends BaseResult {

    public VideoSingleConfigResult(String multimedia, String host) {
        super(multimedia, host);
    }

    private JsonObject data;

    public JsonObject getData() {
        return data;
    }
    public void setData(JsonObject data) {
        this.data = data;
    }
}
