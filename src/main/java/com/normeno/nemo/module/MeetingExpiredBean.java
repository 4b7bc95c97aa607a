package com.normeno.nemo.module;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * RTC_EXPIRED_2H message from the server, passed on to the call listeners as is.
 */
public class MeetingExpiredBean extends BaseCmdBean {
    public JsonNode payload;
}
