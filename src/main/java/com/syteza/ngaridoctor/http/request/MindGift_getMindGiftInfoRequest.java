/*
 * Describes a call to getMindGiftInfo on gift.mindGiftService, keyed by the int busid. MindGift is
 * named as the result type.
 */
package com.syteza.ngaridoctor.http.request;

import eh.entity.bus.MindGift;

import java.lang.reflect.Type;

public class MindGift_getMindGiftInfoRequest implements BaseRequest {
    @Override
    public String getServiceId() {
        return "gift.mindGiftService";
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getMethod() {
        return "getMindGiftInfo";
    }

    @Override
    public Type getResponseClass() {
        return MindGift.class;
    }

    public int busid;
}
