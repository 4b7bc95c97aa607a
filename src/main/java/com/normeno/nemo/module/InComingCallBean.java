package com.normeno.nemo.module;

import java.io.Serializable;

/**
 * invite received from a peer doctor: the p2p session and the calling doctor.
 */
public class InComingCallBean extends BaseCmdBean {
    public static class OutDoc implements Serializable {
        public String doctorName;
        public String photo;
        public String tokenId;
        public String userId;
    }

    public static class Payload implements Serializable {
        public int type;
        public String sessionId;
        public OutDoc outDoc;
    }

    public Payload payload;
}
