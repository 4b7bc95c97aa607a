/*
 * A row of the lab test list, pairing the lab record info with its patient.
 */
package com.syteza.ngaridoctor.http.model;

import eh.entity.mpi.Patient;
import java.io.Serializable;

/**
 * 检验单列表项
 */
public class ExaminationTestItem implements Serializable {
    public CheckTestDetialBean labRecordInfo;
    public Patient patient;
}
