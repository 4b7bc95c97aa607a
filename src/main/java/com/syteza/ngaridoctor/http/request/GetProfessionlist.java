/*
 * Builds the address of the information profession list from Config.websiteUrl, with a {pubver}
 * marker that setProfessionCode fills later.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.response.GetProfessionListResponse;

import java.io.Serializable;

/**
 * 资讯分类的列表
 */
public class GetProfessionlist implements BaseRequest {
    public final static String REPLACE_PUB = "{pubver}";//资讯的环境

    private String url;

    public GetProfessionlist() {
        url = Config.websiteUrl + "appnews/micro/professionList?pubver=" + REPLACE_PUB;
    }

    @Override
    public String getServiceId() {
        return url;
    }

    @Override
    public String getMethod() {
        return null;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public Class<? extends Serializable> getResponseClass() {
        return GetProfessionListResponse.class;
    }

    /**
     * Appends the professionCode parameter, then replaces {pubver} with the number from
     * GetArticleListRequest.getType, e.g. 1 on Release. Without this call the marker stays in the
     * address, and a second call appends professionCode again but finds no marker to replace.
     */
    public void setProfessionCode(String code) {
        this.url = url + "&professionCode=" + code;
        setPubver();
    }

    private void setPubver() {
        url = url.replace(REPLACE_PUB, Integer.toString(GetArticleListRequest.getType()));
    }


}
