/*
 * Serialised by ConsultSession.call into the invite command. endPoint is the called doctor, and
 * payload holds the call type with its matching parameter object.
 */
package com.normeno.nemo.module;

import java.io.Serializable;

/**
 * invite command of a cloud clinic p2p call. type picks param1 (appointment) or param2 (online).
 */
public class CallBean extends BaseCmdBean {
    public static class Param1 implements Serializable {
        public Integer id;
        public Integer queueId;
        public String uuid;
    }

    public static class OutDoc implements Serializable {
        public Integer doctorId;
        public Integer topDoctorId;
        public String doctorName;
        public Integer tokenId;
        public String userId;
        public String photo;
        public String proTitle;
        public String gender;
        public String organText;
        public String professionText;
    }

    public static class AppRecord implements Serializable {
        public String mpiid;
        public String patientName;
        public String certId;
        public String linkTel;
        public Integer doctorId;
        public Integer appointUser;
    }

    public static class Param2 implements Serializable {
        public String telClinicId;
        public String uuid;
        public Integer queueId;
        public OutDoc outDoc;
        public AppRecord appRecord;
    }

    /**
     * May be null: the one-argument call in ConsultSession passes null data.
     */
    public static class CallData implements Serializable {
        /**
         * Matches BussnissType.value(): 1 for appointment, 2 for online.
         */
        public int type;
        public Param1 param1;
        public Param2 param2;
    }

    /**
     * ConsultSession.call also stores this as the connection's peer, so a later hangup is
     * addressed to the same party.
     */
    public EndPoint endPoint;
    public CallData payload;
}
