/*
 * The answer of a patient lookup, split into two lists: patients under concern and patients from
 * business.
 */
package com.syteza.ngaridoctor.http.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 关注及业务患者
 */
public class FindConcernPatientBean implements Serializable {
    public ArrayList<FindConcernPatientItem> concernList;
    public ArrayList<FindConcernPatientItem> businessList;
}
