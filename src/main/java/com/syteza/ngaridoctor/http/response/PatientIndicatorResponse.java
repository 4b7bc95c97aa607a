/*
 * Pairs one patient health indicator with an isRead flag, which is carried as a String.
 */
package com.syteza.ngaridoctor.http.response;

import eh.entity.mpi.PatientIndicator;
import java.io.Serializable;

/**
 * 患者健康指标
 */
public class PatientIndicatorResponse implements Serializable {
    public PatientIndicator indicator;
    public String isRead;
}
