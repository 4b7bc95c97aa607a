package com.normeno.nemo.module;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * missedCalls message from the server, passed on to the call listeners as is.
 */
public class MissedCallsBean extends BaseCmdBean {
    public JsonNode payload;
}
