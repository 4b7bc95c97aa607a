/*
 * Describes a remote call to the getTodayManageMsgSendFlag method of the basic.consultSetService
 * service. The caller sets doctorId, and the request layer reads the service id and method name
 * from the getters to route the call.
 */
package com.syteza.ngaridoctor.http.response.request;

import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * 返回问诊结上的消息是否在本日已发送过
 */
@JsonPropertyOrder({"doctorid"})
public class ConsultSetService_GetTodayManageMsgSendFlag implements BaseRequest
{

    /**
     * 医生ID
     */
    public int doctorId;

    // Returns null, so this request names no response type of its own.
    @Override public Type getResponseClass()
    {
        return null;
    }

    @Override public String getServiceId()
    {
        return "basic.consultSetService";
    }

    @Override public String getMethod()
    {
        return "getTodayManageMsgSendFlag";
    }

    @Override public String getUrl()
    {
        return null;
    }
}
