/*
 * Holds a clinical group's code and name, both set once in the constructor.
 */
package com.tortalix.envrionment.model;

/**
 * 诊疗组
 */
public class ClinicalGroup {

    private String code;
    private String name;

    public ClinicalGroup(String code, String name) {
        this.code = code;
        this.name = name;
    }
}
