package com.syteza.ngaridoctor.http.response_legency;

import com.syteza.ngaridoctor.http.response.ResponseWraper;
import java.io.Serializable;

/**
 * 只关心 code 和 msg 的应答
 */
public class BaseResponseMsg extends ResponseWraper<Object> implements Serializable {
}
