package com.normeno.nemo;

import com.normeno.nemo.module.EndPoint;

/**
 * State of the current video call: its business type, session and peer.
 */
public class ConnectionInfo {
    /** The consultation whose chat screen is open, so its video events reach it. */
    public static int counter;

    public int bussType = BussType.TYPE_UNKNOWN;
    public String sessionId;
    public String busId;
    public EndPoint peer;

    public interface BussType {
        int TYPE_UNKNOWN = 0;
        int TYPE_CLOUD = 1;
        int TYPE_TODAYTODO = 2;
        int TYPE_MEETCLINIC = 3;
        int TYPE_TALK = 4;
        int TYPE_INQUIRE = 5;
    }
}
