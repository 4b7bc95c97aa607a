/*
 * Response that is itself a list of live sessions. Each Param holds ids, status codes with text,
 * playback and view addresses, schedule Dates, the owning doctor and the recording options.
 */
package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class MyLiveListResponse extends ArrayList<MyLiveListResponse.Param> implements Serializable {

    public static class Param implements Serializable{

        public Integer id;
        public String title;
        public String detail;
        public Boolean isLiveVideo;
        public String flv;
        public String his;
        public String videoRoomId;
        public Integer status;
        public Date startTime;
        public Date endTime;
        public String location;
        public String nemoNumber;
        public String livePhoto;
        /**
         * createTime and deleteTime are Dates. Compared with CreateLiveResponse, this entry also
         * carries deleteTime, doctorName, seeScope and seeScopeText.
         */
        public Date createTime;
        public Date deleteTime;
        public Integer doctorId;

        public String liveStatusText;

        public String viewUrl;
        public Integer liveStatus;

        public String doctorName;

        public Boolean autoRecording;
        public Boolean autoPublishRecording;
        public Integer seeScope;
        public String seeScopeText;
        public String liveId;
    }
}
