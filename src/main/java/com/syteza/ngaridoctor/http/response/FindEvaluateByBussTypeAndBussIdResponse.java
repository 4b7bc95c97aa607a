/*
 * The answer is itself a list of EvaDetail, so it reads straight from a JSON array.
 */
package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 业务评价
 */
public class FindEvaluateByBussTypeAndBussIdResponse extends ArrayList<FindEvaluateByBussTypeAndBussIdResponse.EvaDetail> implements Serializable {
    /**
     * Static nested, so entries need no enclosing list; each holds an int title type and the text.
     */
    public static class EvaDetail implements Serializable {
        public int evaluateTitleType;
        public String evaluateContent;
    }
}
