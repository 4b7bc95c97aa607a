/*
 * Video meeting result: the meeting number, password and share link in Detail, an isNew flag, and
 * target entries. Each target carries a login id, a token id and a doctor id.
 */
package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;
import java.util.ArrayList;

public class VideoCallMeetingAinemoResponse implements Serializable {

    public Detail detail;
    public boolean isNew;
    public ArrayList<Param> targets;

    public static class Param  implements Serializable{
        public String loginId;
        public int tokenId;
        public int doctorId;
    }

    public static class Detail  implements Serializable{
        public String meetingNumber;
        public String password;
        public String shareUrl;
    }

}
