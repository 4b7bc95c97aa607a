package com.normeno.nemo.module;

import java.io.Serializable;

/**
 * Business data sent along with a conference call.
 */
public class CommonDataBean implements Serializable {
    public int type;
    public String busId;
    public BusData busData;
}
