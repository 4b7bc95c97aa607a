/*
 * Serializable holder for a single busType integer, set by the constructor and read through
 * getBusType.
 */
package com.syteza.ngaridoctor.event;

import java.io.Serializable;

public class InquireListNeedRefresh implements Serializable {

    int busType;

    public InquireListNeedRefresh(int busType) {
        super();
        this.busType = busType;
    }

    public int getBusType() {
        return this.busType;
    }

}
