/*
 * One date entry: its week label, the Date itself and a checked flag.
 */
package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;
import java.util.Date;

public class AppointSourceDateResponse implements Serializable {

    public String week;
    public Date date;
    public boolean isCheck;
}
