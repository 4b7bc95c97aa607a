/*
 * Describes a target doctor's follow-up trigger settings: flags for open, display and having a
 * default trigger, a tip text, the default trigger id and a list of triggers.
 */
package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;
import java.util.List;

/**
 * 目标医生的随访触发设置
 */
public class GetTargetDoctorInfoResponse implements Serializable {
    public boolean isOpen;
    public boolean disPlay;
    public String tipText;
    public boolean haveDefaultTrigger;
    /**
     * A boxed Integer, unlike the primitive flags around it, so it may hold null.
     */
    public Integer defaultTriggerId;
    public List<TriggerListEntity> triggerList;

    public static class TriggerListEntity implements Serializable {
        private int triggerId;
        private String ruleString;

        public int getTriggerId() {
            return triggerId;
        }

        public String getRuleString() {
            return ruleString;
        }
    }
}
