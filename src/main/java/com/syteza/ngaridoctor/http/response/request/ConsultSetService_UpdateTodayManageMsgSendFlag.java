/*
 * Describes a remote call to updateTodayManageMsgSendFlag on basic.consultSetService. It carries a
 * doctor id and the boolean flag to store for today.
 */
package com.syteza.ngaridoctor.http.response.request;

import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * 设置问诊是否在本日已发送
 */
@JsonPropertyOrder({"flag","doctorid"})
public class ConsultSetService_UpdateTodayManageMsgSendFlag implements BaseRequest
{

    /**
     * 状态标识
     */
    public boolean flag;

    /**
     * 医生ID
     */
    public int doctorId;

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
        return "updateTodayManageMsgSendFlag";
    }

    @Override public String getUrl()
    {
        return null;
    }
}
