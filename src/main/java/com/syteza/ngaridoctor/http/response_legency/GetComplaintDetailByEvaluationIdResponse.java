package com.syteza.ngaridoctor.http.response_legency;

import java.io.Serializable;

/**
 * 投诉详情
 */
public class GetComplaintDetailByEvaluationIdResponse implements Serializable {
}
