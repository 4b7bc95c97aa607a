package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;

/**
 * 医生咨询开通状态
 */
public class ConsultSetService_findDoctorConsultionStatusResponse implements Serializable {
}
