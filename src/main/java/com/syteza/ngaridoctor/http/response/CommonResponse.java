/*
 * Answer carrying only a code, held as a String.
 */
package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;

/**
 * 通用应答
 */
public class CommonResponse implements Serializable {
    public String code;
}
