package com.normeno.nemo.module;

import java.io.Serializable;

/**
 * COMPLETE_CLINIC command: tells the peer doctor the cloud clinic is done.
 */
public class CompleteClinicBean extends BaseCmdBean {
    public static class Param implements Serializable {
        public String telClinicId;
    }

    public EndPoint endPoint;
    public Param payload;
}
