// Stand-in for xUtils 2 (not served): the headers and the body (an entity, or form fields and files) of an HttpUtils request.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpEntity;

public class RequestParams {
    public final Map<String, String> headers = new LinkedHashMap<>();
    public final Map<String, Object> bodyParams = new LinkedHashMap<>();
    public HttpEntity bodyEntity;

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.put(name, value);
    }

    public void addBodyParameter(String name, File file) {
        bodyParams.put(name, file);
    }
}
