package com.normeno.nemo.module;

import java.io.Serializable;

/**
 * RTM_ERROR from the server; the message is shown to the user.
 */
public class RTMErrorBean extends BaseCmdBean {
    public static class Payload implements Serializable {
        public String message;
    }

    public Payload payload;
}
