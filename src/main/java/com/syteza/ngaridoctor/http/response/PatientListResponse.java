package com.syteza.ngaridoctor.http.response;

import eh.entity.mpi.Patient;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 患者列表
 */
public class PatientListResponse extends ArrayList<Patient> implements Serializable {
}
