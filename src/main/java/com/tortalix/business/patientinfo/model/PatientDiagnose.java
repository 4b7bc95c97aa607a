/*
 * A diagnosis with an int type, a name and a series of items that each carry their own type and
 * name. series is not initialised, so it reads null when unset.
 */
package com.tortalix.business.patientinfo.model;

import java.util.List;

/**
 * 病人诊断: 诊断类别(type)下的诊断名称及其系列诊断
 */
public class PatientDiagnose {
    private int type;
    private String name;
    private List<PatientDiagnoseItem> series;

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public List<PatientDiagnoseItem> getSeries() {
        return series;
    }

    public static class PatientDiagnoseItem {
        private int type;
        private String name;

        public int getType() {
            return type;
        }

        public String getName() {
            return name;
        }
    }
}
