/*
 * Describes a request that fetches the newest bless card for one doctor: the caller sets doctorId,
 * and this class supplies the fixed service id and method name.
 */
package com.syteza.ngaridoctor.settings.http.request;

import com.syteza.ngaridoctor.http.request.BaseRequest;

import java.lang.reflect.Type;

/**
 *
 * 获取最新的一张贺卡信息
 */

public class MindGiftService_GetLatestBlessCardInfo implements BaseRequest {


    /**
     * 医生Id
     */
    public int doctorId;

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
        return "getLatestBlessCardInfo";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
