/*
 * Holds the address of the article been-liked endpoint, built once from Config.websiteUrl in the
 * constructor. It also maps the current build environment to a number. Service id, method and
 * response type are all null, so the address alone identifies the call.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.utils.EnvironmentConfig;

import java.lang.reflect.Type;

public class GetArticleBeenlikedRequest implements BaseRequest {
    public static final String REPLACE_PUB = "{pubver}";//资讯的环境

    public static final String REPLACE_ORGANID = "{1}";//组织机构
    public String url;

    public GetArticleBeenlikedRequest() {
        url = Config.websiteUrl + "appnews/micro/beenliked?";
    }

    @Override
    public String getUrl() {
        return url;
    }

    /**
     * Reads EnvironmentConfig.environment on each call. Develop and FEATURE1 give 6, FEATURE2 7,
     * FEATURE3 8, Test 2, PreRelease 9, Release and Nnzhys 1, Operate 3, and any other value 0.
     * Every branch overwrites the starting 1, and the mapping matches
     * GetArticleListRequest.getType.
     */
    public static int getType() {
        int type = 1;
        switch (EnvironmentConfig.environment) {
            case Develop:
            case FEATURE1:
                type = 6;
                break;
            case FEATURE2:
                type = 7;
                break;
            case FEATURE3:
                type = 8;
                break;
            case Test:
                type = 2;
                break;
            case PreRelease:
                type = 9;
                break;
            case Release:
            case Nnzhys:
                type = 1;
                break;
            case Operate:
                type = 3;
                break;
            default:
                type = 0;
                break;
        }
        return type;
    }

    @Override
    public Type getResponseClass() {
        return null;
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
