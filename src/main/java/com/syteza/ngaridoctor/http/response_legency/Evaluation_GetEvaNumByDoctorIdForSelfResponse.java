/*
 * Wraps a reply with a numeric code and a body that holds an evaluation count, a rating string, a
 * star value and per-tag counts.
 */
package com.syteza.ngaridoctor.http.response_legency;

import eh.entity.bus.EvaluationTag;

import java.io.Serializable;
import java.util.ArrayList;

public class Evaluation_GetEvaNumByDoctorIdForSelfResponse implements Serializable {

    public static final long serialVersionUID = 1L;
    public int code;
    public BodyBean body;

    public static class BodyBean implements Serializable {

        public int evaNum;
        public String rating;
        public float virtualStar;
        /**
         * Reuses the shared EvaluationTag entity for each counted tag.
         */
        public ArrayList<EvaluationTag> evaluationCountList;


    }
}
