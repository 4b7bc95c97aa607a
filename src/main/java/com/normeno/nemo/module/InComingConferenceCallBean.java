package com.normeno.nemo.module;

import java.io.Serializable;

/**
 * CONFERENCE_INVITE received: the inviting doctor and the room to join.
 */
public class InComingConferenceCallBean extends BaseCmdBean {
    public static class Payload implements Serializable {
        public String doctorName;
        public String avatar;
        public String roomNumber;
        public String roompwd;
        public Session session;
    }

    public Payload payload;
}
