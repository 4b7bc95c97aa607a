/*
 * Serializable reply holding an int result code and an int body.
 */
package com.syteza.ngaridoctor.inquire.http.response.thirdparty;

import java.io.Serializable;

/**
 * 未读消息数量
 */

public class UnReadMessageResponse implements Serializable {
    public int code;
    public int body;
}
