/*
 * Describes a GET-style request whose whole address sits in a mutable url field. The field starts
 * with a {pubver} placeholder. setProfessionCode appends the profession parameter and then swaps
 * the placeholder for GetArticleListRequest.getType(). getServiceId and getMethod return null, and
 * GetProfessionListResponse is named as the response class.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.response.GetProfessionListResponse;

import java.io.Serializable;

public class GetTagList implements BaseRequest {
    public static final String REPLACE_PUB = "{pubver}";
    /**
     * Until setProfessionCode runs, getUrl still returns the literal {pubver} placeholder.
     */
    private String url = Config.websiteUrl + "appnews/micro/tagList?pubver=" + REPLACE_PUB;

    @Override
    public String getUrl() {
        return url;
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
    public Class<? extends Serializable> getResponseClass() {
        return GetProfessionListResponse.class;
    }

    /**
     * 设置科室
     *
     * @param professionCode
     */
    public void setProfessionCode(String professionCode) {
        // The value is concatenated without encoding, and a null code becomes the text "null". A
        // second call appends another professionCode parameter, and its setPubver call finds no
        // placeholder left to replace.
        url += "&professionCode=" + professionCode;
        setPubver();
    }

    private void setPubver() {
        // Example: if getType() returns 3 and the code is "02", the url ends in
        // tagList?pubver=3&professionCode=02.
        url = url.replace(REPLACE_PUB, Integer.toString(GetArticleListRequest.getType()));
    }
}
