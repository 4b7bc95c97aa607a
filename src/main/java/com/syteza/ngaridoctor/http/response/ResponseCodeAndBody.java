/*
 * Holds a String code and a boolean result, false by default.
 */
package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;

public class ResponseCodeAndBody implements Serializable {

    public String code;
    public boolean aBoolean;
}
