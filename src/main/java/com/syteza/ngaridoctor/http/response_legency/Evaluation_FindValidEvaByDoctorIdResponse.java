/*
 * Maps a reply that arrives as a bare JSON array of evaluation records. Each element binds to
 * BodyBean, and each BodyBean may hold its own list of tab entries.
 */
package com.syteza.ngaridoctor.http.response_legency;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Extending ArrayList lets the array body bind straight into this type with no code or body
 * wrapper, so callers iterate it as a list of BodyBean.
 */
public class Evaluation_FindValidEvaByDoctorIdResponse extends ArrayList<Evaluation_FindValidEvaByDoctorIdResponse.BodyBean> implements Serializable {



    public static class BodyBean {

        public int feedbackType;
        public int status;
        public int complainStatus;
        public int statusFlag;
        public int readFlag;
        public int feedbackId;
        public int id;
        public String evaDate;
        public String filtText;
        public String feedName;
        public String statusText;
        public String evaluationTypeText;
        public String statusFlagText;
        public String feedbackTypeText;
        public String serviceTypeText;
        /**
         * One entry per tab attached to the evaluation; it may be null or empty when the reply has
         * none.
         */
        public List<PatientFeedbackRelationTabListBean> evaRelationTabBeanList;
        public String complainStatusText;
        /**
         * The score is a double while virtualStar is a float, so the two can hold different
         * precisions of a related value.
         */
        public double virtualScore;
        public float virtualStar;
        public double evaValue;



        /**
         * Carries a tab code together with its display text, the same two-field shape used by the
         * nested tab bean in GetEvaluationDetailByIdResponse.
         */
        public static class PatientFeedbackRelationTabListBean {

            public String tabTotem;
            public String tabTotemText;
        }
    }
}
