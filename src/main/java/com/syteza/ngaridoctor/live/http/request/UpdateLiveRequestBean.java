/*
 * Serializable request body for editing a live broadcast, identified by id. Its recording flags
 * are Boolean, so unset ones stay null rather than false.
 */
package com.syteza.ngaridoctor.live.http.request;

import java.io.Serializable;

public class UpdateLiveRequestBean implements Serializable{
    public String title;
    public String livePhoto;
    public String detail;
    public String location;
    public String nemoNumber;

    public Integer seeScope;
    public String startTime;
    public String endTime;
    public Boolean autoRecording;
    public Boolean autoPublishRecording;
    public Integer id;
}
