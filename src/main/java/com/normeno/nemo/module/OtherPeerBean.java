package com.normeno.nemo.module;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * RTC otherPeer message from the server, passed on to the call listeners as is.
 */
public class OtherPeerBean extends BaseCmdBean {
    public JsonNode payload;
}
