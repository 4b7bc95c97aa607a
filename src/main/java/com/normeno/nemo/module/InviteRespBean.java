package com.normeno.nemo.module;

import java.io.Serializable;

/**
 * invite_doBack: the called doctor's answer to a cloud clinic call (status 1 = accepted).
 */
public class InviteRespBean extends BaseCmdBean {
    public static class Payload implements Serializable {
        public int status;
        public String telClinicId;
        public String ssid;
        public String message;
    }

    public Payload payload;
}
