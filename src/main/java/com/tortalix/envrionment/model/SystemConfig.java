/*
 * Pairs a config id with its content as JSON text, read through getters.
 */
package com.tortalix.envrionment.model;

/**
 * 系统配置项, json为该项配置内容的JSON文本
 */
public class SystemConfig {

    private String id;
    private String json;

    public String getId() {
        return id;
    }

    public String getJson() {
        return json;
    }
}
