/*
 * Serializable description of one payment option: type code, display name, way and the idDefault
 * flag.
 */
package com.syteza.ngaridoctor.remoteclinic.http.response;

import java.io.Serializable;

public class PayChannelResponse implements Serializable {

    public Integer paymentType;
    public String paymentName;
    public String payWay;
    public boolean idDefault;
}
