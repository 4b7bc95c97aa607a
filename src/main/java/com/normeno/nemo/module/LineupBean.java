package com.normeno.nemo.module;

import java.io.Serializable;

/**
 * QUEUE command: a patient joins, quits or is dropped from a doctor's cloud clinic queue.
 */
public class LineupBean extends BaseCmdBean {
    public static class LineupData implements Serializable {
        public String action;
        public String patientName;
        public String uuid;

        public LineupData(String patientName, String uuid) {
            this.patientName = patientName;
            this.uuid = uuid;
        }
    }

    public EndPoint endPoint;
    public LineupData payload;
}
