/*
 * Holds the polled state of a QR code login: an int status with a message, the QR code string and
 * a ticket.
 */
package com.syteza.ngaridoctor.http.response_legency;

import java.io.Serializable;

public class QRCodeLoginStatusResponse implements Serializable {

    public int status;
    public String msg;
    public String qrCode;
    public String ticket;
}
