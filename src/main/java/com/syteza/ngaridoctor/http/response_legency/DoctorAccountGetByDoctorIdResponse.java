package com.syteza.ngaridoctor.http.response_legency;

import com.syteza.ngaridoctor.http.response.ResponseWraper;
import eh.entity.base.DoctorAccount;
import java.io.Serializable;

/**
 * 医生账户
 */
public class DoctorAccountGetByDoctorIdResponse extends ResponseWraper<DoctorAccount> implements Serializable {
}
