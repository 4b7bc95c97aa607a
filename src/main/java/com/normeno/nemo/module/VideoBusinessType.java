package com.normeno.nemo.module;

/**
 * Business a conference video belongs to, sent as CommonDataBean.type.
 */
public enum VideoBusinessType {
    TALK(1);

    private final int type;

    VideoBusinessType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
