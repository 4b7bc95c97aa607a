/*
 * Describes a share sent by one doctor, made of a message, an OtherInfoMap and a list of selected
 * entries, for the shareInformationAll method of eh.informationService; getResponseClass returns
 * null.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.model.OtherInfoMap;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import eh.entity.mpi.AllSelectNeedUpBean;

import java.lang.reflect.Type;
import java.util.ArrayList;

@JsonPropertyOrder({"doctorId", "msg", "info", "followCheckAllVOS"})
public class ArticleShareToPatientRequest implements BaseRequest {
    // A primitive int, so an unset doctor id is written as 0, while the three reference fields
    // stay null.
    public int doctorId;
    public String msg;
    public OtherInfoMap info;
    public ArrayList<AllSelectNeedUpBean> followCheckAllVOS;


    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "eh.informationService";
    }

    @Override
    public String getMethod() {
        return "shareInformationAll";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }
}
