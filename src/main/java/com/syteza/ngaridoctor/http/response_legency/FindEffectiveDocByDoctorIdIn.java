package com.syteza.ngaridoctor.http.response_legency;

import com.syteza.ngaridoctor.http.response.ResponseWraper;
import eh.entity.base.Doctor;
import java.io.Serializable;
import java.util.List;

/**
 * 可邀请的医生
 */
public class FindEffectiveDocByDoctorIdIn extends ResponseWraper<List<Doctor>> implements Serializable {
}
