/*
 * Describes a call to method findClinicListByDoctorId of service nc.networkclinicService, with the
 * reply read as ClinicListByDoctorIdResponse, a list of clinic and patient pairs. The five public
 * int fields are the call's arguments. A caller fills them before sending, and Jackson writes them
 * in the order given by JsonPropertyOrder. getUrl returns null, so the call is named only by
 * service id and method.
 */
package com.syteza.ngaridoctor.inquire.http.request;

import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.inquire.http.response.ClinicListByDoctorIdResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * 获取远程会诊列表
 */
@JsonPropertyOrder({"doctorId", "finishFlag", "status", "startIndex", "pageSize"})
public class NetworkclinicService_findClinicListByDoctorIdResquest implements BaseRequest {

    @Override
    public Type getResponseClass() {
        return ClinicListByDoctorIdResponse.class;
    }

    @Override
    public String getMethod() {
        return "findClinicListByDoctorId";
    }

    @Override
    public String getServiceId() {
        return "nc.networkclinicService";
    }

    @Override
    public String getUrl() {
        return null;
    }

    /**
     * 医生id
     */
    public int doctorId;
    /**
     * 是否结束
     */
    public int finishFlag;
    /**
     * 状态
     */
    public int status;
    /**
     * 起始位置
     */
    public int startIndex;
    /**
     * 数量
     */
    public int pageSize;
}
