package com.syteza.ngaridoctor.http.response_legency;

import com.syteza.ngaridoctor.http.response.ResponseWraper;
import eh.entity.mpi.Patient;
import java.io.Serializable;
import java.util.List;

/**
 * 签约患者分页
 */
public class FindSignPatientByDoctorIdWithPageResponse extends ResponseWraper<List<Patient>> implements Serializable {
}
