/*
 * Builds the address of one article's detail page from Config.websiteUrl. setParam and setDoctoID
 * fill the {0} and {1} markers, and the reply is decoded as GetArticleDetailResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.response.GetArticleDetailResponse;

import java.lang.reflect.Type;

public class GetArticleDetailRequest implements BaseRequest {

    public final String REPLACE_REG = "{0}";
    /**
     * Computed once when the class loads, so later changes to the environment do not reach it.
     */
    public static String PUBVER = String.valueOf(GetArticleListRequest.getType());//资讯的环境
    public final String REPLACE_REG_1 = "{1}";
    public String url;

    public GetArticleDetailRequest() {
        url = Config.websiteUrl + "appnews/micro/infomationDetail?aid={0}&doctorID={1}&from=app&pubver=" + PUBVER;
    }

    public void setParam(String aid) {
        // String.replace swaps the marker, which is then gone, so a second call to either setter
        // changes nothing.
        url = url.replace(REPLACE_REG, aid);
    }

    public void setDoctoID(String doctorID) {
        url = url.replace(REPLACE_REG_1, doctorID);
    }


    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public Type getResponseClass() {
        return GetArticleDetailResponse.class;
    }

    @Override
    public String getMethod() {
        return null;
    }

    @Override
    public String getServiceId() {
        return null;
    }
}
