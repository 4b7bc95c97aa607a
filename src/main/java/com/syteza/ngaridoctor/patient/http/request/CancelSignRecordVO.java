package com.syteza.ngaridoctor.patient.http.request;

import java.io.Serializable;

/**
 * Request parameter object (CancelSignRecordVO) posted as one argument.
 */
public class CancelSignRecordVO implements Serializable {
}
