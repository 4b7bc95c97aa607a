/*
 * Live session as returned after creation: ids, status codes with liveStatusText, playback and
 * view addresses, and the scheduling fields also found in UpdateLiveRequest.Param.
 */
package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;
import java.util.Date;

public class CreateLiveResponse implements Serializable {

    public Integer id;
    public Integer status;
    public Integer doctorId;
    public Integer liveStatus;
    public String liveId;
    public String title;
    public String detail;
    public Boolean isLiveVideo;
    public String flv;
    public String videoRoomId;
    public String his;
    public String viewUrl;
    public String location;
    public String nemoNumber;
    public String livePhoto;
    public String liveStatusText;

    public Boolean autoRecording;
    public Boolean autoPublishRecording;
    /**
     * Times arrive as Date here, while UpdateLiveRequest.Param sends start and end times as
     * Strings.
     */
    public Date startTime;
    public Date endTime;
    public Date createTime;
}
