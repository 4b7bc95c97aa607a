package com.syteza.ngaridoctor.patient.http.response;

import java.io.Serializable;

/**
 * One like a doctor received: who gave it and when.
 */
public class Feedback implements Serializable {
    public String name;
    public String createTime;
}
