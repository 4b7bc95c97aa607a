package com.syteza.ngaridoctor.patient.http.request;

import java.io.Serializable;

/**
 * Request parameter object (QueryDoctortheme) posted as one argument.
 */
public class QueryDoctortheme implements Serializable {
}
