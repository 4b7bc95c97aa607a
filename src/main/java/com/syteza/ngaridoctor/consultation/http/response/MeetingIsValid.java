/*
 * Serializable holder for a running meeting's number and password, both stored as strings.
 */
package com.syteza.ngaridoctor.consultation.http.response;

import java.io.Serializable;

/**
 * 正在进行的讨论（视频）会议
 */
public class MeetingIsValid implements Serializable {
    public String meetingNumber;
    public String password;
}
