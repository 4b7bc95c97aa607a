/*
 * A row of the check list that joins the CheckRequest, the organ's check item and the patient.
 */
package com.syteza.ngaridoctor.http.model;

import eh.entity.mpi.Patient;
import java.io.Serializable;

/**
 * 检查单列表项
 */
public class ExaminationItem implements Serializable {
    public CheckRequest checkRequest;
    public OrganCheckItem organCheckItem;
    public Patient patient;
}
