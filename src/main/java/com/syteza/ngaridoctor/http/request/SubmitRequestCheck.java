/*
 * Request that is itself a list of CheckRequest entries, which callers add before sending; it
 * names service "ecdr.checkRequest" and method "requestCheck" and declares no response class or
 * URL.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.model.CheckRequest;

import java.io.Serializable;
import java.util.ArrayList;

public class SubmitRequestCheck extends ArrayList<CheckRequest> implements BaseRequest {

    @Override
    public String getServiceId() {
        return "ecdr.checkRequest";
    }

    @Override
    public String getMethod() {
        return "requestCheck";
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
