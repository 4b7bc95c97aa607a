package com.normeno.nemo.module;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * cancel message from the server, passed on to the call listeners as is.
 */
public class CancelInformBean extends BaseCmdBean {
    public JsonNode payload;
}
