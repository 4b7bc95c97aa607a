package com.syteza.ngaridoctor.http.response_legency;

import com.syteza.ngaridoctor.http.response.ResponseWraper;
import eh.entity.mpi.Patient;
import java.io.Serializable;
import java.util.List;

/**
 * 未加标签的患者
 */
public class FindNotAddLabelPatientResponse extends ResponseWraper<List<Patient>> implements Serializable {
}
