package com.normeno.nemo.module;

import java.io.Serializable;

/**
 * reject command: refuses the p2p session ssid, with a reason, to the caller's endpoint.
 */
public class RejectBean extends BaseCmdBean {
    public static class RejectData implements Serializable {
        public String ssid;
        public String reason;
    }

    public EndPoint endPoint;
    public RejectData payload;
}
