/*
 * Holds a pending web request scheme string; an instance made by newUnableInstance carries a null
 * scheme, meaning none can be handled.
 */
package com.tortalix.envrionment.model;

/**
 * 等待处理的Web请求Scheme
 *
 */
public class SchemeWait {

    private String scheme;

    private SchemeWait() { //仅供内部创建
    }

    public SchemeWait(String scheme) {
        this.scheme = scheme;
    }

    public static SchemeWait newUnableInstance() { //创建不可处理Scheme的实例
        return new SchemeWait();
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }
}
