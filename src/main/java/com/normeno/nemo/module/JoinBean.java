package com.normeno.nemo.module;

import java.io.Serializable;

/**
 * join command: answers the p2p session ssid.
 */
public class JoinBean extends BaseCmdBean {
    public static class JoinData implements Serializable {
        public String ssid;
        public int type;
    }

    public JoinData payload;
}
