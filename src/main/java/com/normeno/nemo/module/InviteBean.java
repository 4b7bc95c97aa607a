/*
 * Filled by ConsultSession.startMeeting, which sets the topic to CONFERENCE_CALL for talk videos
 * and CONFERENCE_INVITE otherwise.
 */
package com.normeno.nemo.module;

import java.io.Serializable;

/**
 * CONFERENCE_INVITE command sent to the doctors of a consultation.
 */
public class InviteBean extends BaseCmdBean {
    public static class InviteData implements Serializable {
        public String doctorName;
        public String doctorId;
        public String avatar;
        public String roomNumber;
        public String roomPwd;
        public String meetClinicId;
        public String proTitleText;
        public Session session;
    }

    public java.util.List<EndPoint> endPoints;
    /**
     * Typed Object because startMeeting passes its data through unchanged, whether a
     * CommonDataBean or another type.
     */
    public Object payload;
}
