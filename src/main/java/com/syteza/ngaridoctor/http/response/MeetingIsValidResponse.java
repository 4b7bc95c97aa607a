/*
 * A response that gives a video meeting's number and its password as strings.
 */
package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;

/**
 * 视频会议
 */
public class MeetingIsValidResponse implements Serializable {
    public String meetingNumber;
    public String password;
}
