/*
 * Builds a CheckClass dictionary query on Config.resourceHost with an empty parentKey and query,
 * sliceType 3, start 0 and limit 100. The reply is read as DicItemListResponse, and no service id
 * or method is given.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.response.DicItemListResponse;

import java.lang.reflect.Type;

public class GetExaminationTypeList implements BaseRequest {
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
        String url = Config.resourceHost + "eh.base.dictionary.CheckClass.dic?parentKey=&sliceType=3&query=&start=0&limit=100";//获取检查类型列表
        return url;
    }

    @Override
    public Type getResponseClass() {
        return DicItemListResponse.class;
    }

}
