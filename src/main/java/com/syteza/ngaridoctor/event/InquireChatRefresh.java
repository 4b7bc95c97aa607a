/*
 * Serializable marker object with no fields; its type is its only content.
 */
package com.syteza.ngaridoctor.event;

import java.io.Serializable;

public class InquireChatRefresh implements Serializable {

    public InquireChatRefresh() {
        super();
    }
}
