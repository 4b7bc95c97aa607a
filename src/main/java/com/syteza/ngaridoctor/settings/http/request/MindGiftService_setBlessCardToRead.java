/*
 * Describes a request that marks one bless card as read: the caller sets mindGiftId, and this
 * class supplies the fixed service id and method name.
 */
package com.syteza.ngaridoctor.settings.http.request;

import com.syteza.ngaridoctor.http.request.BaseRequest;

import java.lang.reflect.Type;

/**
 *
 * 设置贺卡已读
 */

public class MindGiftService_setBlessCardToRead implements BaseRequest {

    /**
     贺卡id
     */
    public String mindGiftId;

    @Override
    public Type getResponseClass() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "gift.mindGiftService";
    }

    @Override
    public String getMethod() {
        return "setBlessCardToRead";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
