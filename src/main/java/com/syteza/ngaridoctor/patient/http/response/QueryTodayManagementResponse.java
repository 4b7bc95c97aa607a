package com.syteza.ngaridoctor.patient.http.response;

import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.util.List;

/**
 * Today's management: the totals and one page of the manual, pre-diagnosis and visit groups.
 */
public class QueryTodayManagementResponse implements Serializable {
    public int manualCount;
    public int preCount;
    public int visitCount;
    public List<CompletedBean> manualData;
    public List<CompletedBean> preData;
    public List<CompletedBean> visitData;

    /**
     * One patient row, or a group header when tagText is set.
     */
    public static class CompletedBean implements Serializable {
        public String tagText;
        public Patient patient;
    }
}
