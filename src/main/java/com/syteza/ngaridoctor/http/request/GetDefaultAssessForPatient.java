/*
 * Asks the health assess service's getDefaultAssessParameters method for a single string. It sends
 * one map property built from the nested Entry holder.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.Serializable;
import java.lang.reflect.Type;

@JsonPropertyOrder({"map"})
public class GetDefaultAssessForPatient implements BaseRequest {


    public Entry map;

    @Override
    public String getServiceId() {
        return "pm.healthAssessService";
    }

    @Override
    public String getMethod() {
        return "getDefaultAssessParameters";
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public Type getResponseClass() {
        // TypeReference of String yields plain String as the reply type.
        return new TypeReference<String>() {
        }.getType();
    }


    // Groups mpiId, doctorId, url, assessId and scheduleId. scheduleId is an int, so it goes out
    // as 0 when unset, while the String fields go out as null.
    public static class Entry implements Serializable {
        public String mpiId;
        public String doctorId;
        public String url;
        public String assessId;
        public int scheduleId;

    }
}
