package com.syteza.ngaridoctor.publicmodule.pay;

/**
 * Pay status posted by the scan-to-pay screen: 0 when it starts, 2 once paid.
 */
public class PayStatusEvent {
    public int status;

    public PayStatusEvent(int status) {
        this.status = status;
    }
}
