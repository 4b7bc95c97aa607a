package com.normeno.nemo.module;

/**
 * Type of a cloud clinic p2p call, as carried in the invite payload.
 */
public enum BussnissType {
    APPOINTMENT(1), ONLINE(2);

    private final int value;

    BussnissType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
