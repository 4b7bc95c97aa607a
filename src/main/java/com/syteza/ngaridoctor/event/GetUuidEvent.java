/*
 * Serializable holder carrying one uuid string passed to the constructor.
 */
package com.syteza.ngaridoctor.event;

import java.io.Serializable;

public class GetUuidEvent implements Serializable {
    public String uuid;

    public GetUuidEvent(String uuid){
        this.uuid=uuid;
    }
}
