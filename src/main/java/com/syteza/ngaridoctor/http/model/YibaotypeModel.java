/*
 * A medical insurance card type with key and text; Properties holds inputCardNo as a string.
 * properties may be null, so callers check it before calling getInputCardNo.
 */
package com.syteza.ngaridoctor.http.model;

import java.io.Serializable;

/**
 * 医保卡类型
 */
public class YibaotypeModel implements Serializable {
    private String key;
    private String text;
    private Properties properties;

    public static class Properties implements Serializable {
        private String inputCardNo;

        public String getInputCardNo() {
            return inputCardNo;
        }
    }

    public String getKey() {
        return key;
    }

    public String getText() {
        return text;
    }

    public Properties getProperties() {
        return properties;
    }
}
