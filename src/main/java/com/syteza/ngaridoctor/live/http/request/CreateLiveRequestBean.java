/*
 * Serializable request body for creating a live broadcast. Start and end times are strings, and
 * the organ and doctor ids are nullable Integer. The two recording flags are primitives, so they
 * default to false.
 */
package com.syteza.ngaridoctor.live.http.request;

import java.io.Serializable;

public class CreateLiveRequestBean implements Serializable {
    public String title;
    public String livePhoto;
    public String detail;
    public String location;
    public String nemoNumber;
    public Integer organId;


    public String startTime;
    public String endTime;
    /**
     * 是否创时自动录制
     */
    public boolean autoRecording;
    public boolean autoPublishRecording;
    /**
     * 观看范围
     */
    public Integer seeScope;
    /**
     * 开播医生ID
     */
    public Integer doctorId;
}
