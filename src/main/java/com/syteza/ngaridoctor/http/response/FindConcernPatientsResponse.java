package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;

/**
 * 关注患者分页
 */
public class FindConcernPatientsResponse implements Serializable {
}
