/*
 * Pairs a Detail with a chat user name; both are given at construction and exposed as public
 * fields.
 */
package com.syteza.ngaridoctor.event;

import eh.entity.cdr.Detail;

public class NewInquieMessageEvent {
    public Detail mDetail;
    public String toChatuserName;

    public NewInquieMessageEvent(Detail detail, String toChatuserName) {
        this.mDetail = detail;
        this.toChatuserName = toChatuserName;
    }
}
