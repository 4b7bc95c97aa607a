/*
 * Carries a device token plus an int code and a message.
 */
package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;

public class TxvideoTokenBean implements Serializable{
    public String deviceToken;
    public int code;
    public String msg;
}
