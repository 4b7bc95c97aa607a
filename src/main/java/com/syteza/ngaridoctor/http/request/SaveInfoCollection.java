/*
 * Describes a call to saveInfoCollection on micro.infomationService. It sends an article snapshot
 * together with its share links, and Boolean is named as the result type.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.GetArticleDetailResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;
import java.lang.reflect.Type;

@JsonPropertyOrder({"info", "urls"})
public class SaveInfoCollection implements BaseRequest{
    public SaveInfo info;
    // This reuses the nested Shareurl type from GetArticleDetailResponse, so an article's detail
    // links can be passed in directly.
    public GetArticleDetailResponse.Shareurl urls;

    @Override
    public String getServiceId() {
        return "micro.infomationService";
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getMethod() {
        return "saveInfoCollection";
    }

    @Override
    public Type getResponseClass() {
        return Boolean.class;
    }

    // Holds the article snapshot that is sent. It implements Serializable, and its count fields
    // are longs while its ids are ints.
    public static class SaveInfo implements Serializable{
        public String addTime;
        public long click;
        public String describes;
        public int informationId;
        public String thumb;
        public String title;
        public long star;
        public int doctorId;
        public String goLink;
        public int isVideo;
        public String showTag;
    }
}
