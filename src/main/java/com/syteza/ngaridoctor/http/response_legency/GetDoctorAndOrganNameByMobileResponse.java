package com.syteza.ngaridoctor.http.response_legency;

import com.syteza.ngaridoctor.http.response.ResponseWraper;
import java.io.Serializable;

/**
 * 手机号对应的医生及机构
 */
public class GetDoctorAndOrganNameByMobileResponse extends ResponseWraper<String> implements Serializable {
}
