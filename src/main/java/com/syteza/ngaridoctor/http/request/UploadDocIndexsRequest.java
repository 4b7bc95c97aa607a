/*
 * Request whose body is a two-level list: the outer ArrayList holds inner ArrayLists of
 * EMRAddBean. It is sent to method "uploadDocIndexs" on "ecdr.otherdocService".
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import eh.entity.cdr.EMRAddBean;

import java.io.Serializable;
import java.util.ArrayList;

@JsonPropertyOrder({ "phone", "role" })
public class UploadDocIndexsRequest  extends ArrayList<ArrayList<EMRAddBean>> implements BaseRequest {
    @Override
    public String getServiceId() {
        return "ecdr.otherdocService";
    }

    @Override
    public String getMethod() {
        return "uploadDocIndexs";
    }

    @Override
    public Class<? extends Serializable> getResponseClass() {
        return null;
    }

    @Override
    public String getUrl() {
        return null;
    }


}
