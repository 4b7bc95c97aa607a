package com.normeno.nemo.module;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * CONFERENCE_JOINBACK message from the server, passed on to the call listeners as is.
 */
public class ConferenceJoinBackBean extends BaseCmdBean {
    public JsonNode payload;
}
