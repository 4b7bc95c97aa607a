/*
 * Holds four strings given to the constructor in public fields. The class is Serializable and has
 * only String fields, so an instance can be put into an Intent or Bundle as it is.
 */
package com.syteza.ngaridoctor.event;

import java.io.Serializable;

public class SendFollowupEvent implements Serializable {
    public String url;
    public String assessId;
    public String assessName;
    public String msgType;

    public SendFollowupEvent(String url, String assessId, String assessName, String msgType) {
        this.url = url;
        this.assessId = assessId;
        this.assessName = assessName;
        this.msgType = msgType;
    }
}
