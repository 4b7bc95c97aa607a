package com.normeno.nemo.module;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * RTC peerQuit message from the server, passed on to the call listeners as is.
 */
public class PeerQuitBean extends BaseCmdBean {
    public JsonNode payload;
}
