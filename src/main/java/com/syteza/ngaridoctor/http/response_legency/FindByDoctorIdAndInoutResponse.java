package com.syteza.ngaridoctor.http.response_legency;

import com.syteza.ngaridoctor.http.response.ResponseWraper;
import eh.entity.base.DoctorAccountDetail;
import java.io.Serializable;
import java.util.List;

/**
 * 账户收支明细
 */
public class FindByDoctorIdAndInoutResponse extends ResponseWraper<List<DoctorAccountDetail>> implements Serializable {
}
