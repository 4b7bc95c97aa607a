/*
 * Asks the pm.relationLabel service's getRecommendedLabels method for labels with no parameters
 * and decodes a LabelList; getUrl returns null.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.LabelList;

import java.io.Serializable;

/**
 * 取回推荐的标签
 */
public class GetRecommendedLabels implements BaseRequest {
    @Override
    public String getServiceId() {
        return "pm.relationLabel";
    }

    @Override
    public String getMethod() {
        return "getRecommendedLabels";
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public Class<? extends Serializable> getResponseClass() {
        return LabelList.class;
    }

}
