package com.syteza.ngaridoctor.http.response_legency;

import com.syteza.ngaridoctor.http.response.ResponseWraper;
import eh.entity.bus.ConsultSet;
import java.io.Serializable;

/**
 * 医生业务设置
 */
public class ConsultSetGetByIdResponse extends ResponseWraper<ConsultSet> implements Serializable {
}
