package com.syteza.ngaridoctor.http.response_legency;

import com.syteza.ngaridoctor.http.response.ResponseWraper;
import eh.entity.base.Doctor;
import java.io.Serializable;

/**
 * 医生信息
 */
public class GetByDoctorIdOnlyDoctorResponse extends ResponseWraper<Doctor> implements Serializable {
}
