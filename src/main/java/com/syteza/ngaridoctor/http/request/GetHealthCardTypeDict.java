/*
 * Fetches the PatientType dictionary from Config.resourceHost and decodes it as
 * GetHealthCardTypeDictResponse. Service id and method are null, so the address alone names the
 * call.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.response.GetHealthCardTypeDictResponse;

import java.lang.reflect.Type;

public class GetHealthCardTypeDict implements BaseRequest {
    public static final String GET_URL = "eh.mpi.dictionary.PatientType.dic?limit=0";//个人的身份字典
    public static final String ReplaceRegex = "{0}";
    public String url;

    public GetHealthCardTypeDict() {
        super();
        url = GET_URL;
    }


    @Override
    public String getServiceId() {
        return null;
    }

    @Override
    public String getMethod() {
        return null;
    }

    @Override
    public String getUrl() {
        // The host is prepended on every call, so url holds only the relative path, and a caller
        // may replace it before the request is sent.
        return Config.resourceHost + url;
    }

    @Override
    public Type getResponseClass() {
        return GetHealthCardTypeDictResponse.class;
    }


}
