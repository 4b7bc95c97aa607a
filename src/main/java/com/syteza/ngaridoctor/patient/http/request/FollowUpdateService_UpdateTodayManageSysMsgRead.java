/*
 * Parameterless request descriptor for method updateTodayManageSysMsgRead of service
 * pm.followUpdateService; it returns null for both its response type and its URL.
 */
package com.syteza.ngaridoctor.patient.http.request;

import com.syteza.ngaridoctor.http.request.BaseRequest;

import java.lang.reflect.Type;

/**
 * 将今天新增的随访管理系统消息置为已读
 */
public class FollowUpdateService_UpdateTodayManageSysMsgRead implements BaseRequest {
    @Override
    public Type getResponseClass() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "pm.followUpdateService";
    }

    @Override
    public String getMethod() {
        return "updateTodayManageSysMsgRead";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
