package com.syteza.ngaridoctor.patient.http.response;

import java.io.Serializable;

/**
 * Whether a follow-up schedule's form has been answered, and where the answer is shown.
 */
public class QueryHistoryAnswerResponse implements Serializable {
    public boolean flag;
    public String answerUrl;
}
