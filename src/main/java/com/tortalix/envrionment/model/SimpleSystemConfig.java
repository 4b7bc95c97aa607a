/*
 * Config record built with only its id; the other three values have getters but no setters, so
 * they are null on any instance made through this constructor.
 */
package com.tortalix.envrionment.model;

/**
 * 系统配置项的内容
 */
public class SimpleSystemConfig {

    private String id;
    private String config;
    private String configvalue;
    private String externalvalue;

    public SimpleSystemConfig(String id) {
        this.id = id;
    }

    public String getConfig() {
        return config;
    }

    public String getConfigvalue() {
        return configvalue;
    }

    public String getExternalvalue() {
        return externalvalue;
    }
}
