package com.normeno.nemo.module;

import java.io.Serializable;

/**
 * One signalling command: the topic names what it is; subclasses add endPoint or payload.
 */
public class BaseCmdBean implements Serializable {
    public String topic;
}
