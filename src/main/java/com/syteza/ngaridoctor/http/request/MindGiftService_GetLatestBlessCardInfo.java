/*
 * Describes a call to getLatestBlessCardInfo on gift.mindGiftService for a doctorId. It has no url
 * and a null response type.
 */
package com.syteza.ngaridoctor.http.request;

import java.lang.reflect.Type;

public class MindGiftService_GetLatestBlessCardInfo implements BaseRequest {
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
        return "getLatestBlessCardInfo";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }

    public int doctorId;
}
