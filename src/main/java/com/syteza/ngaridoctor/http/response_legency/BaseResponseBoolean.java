package com.syteza.ngaridoctor.http.response_legency;

import com.syteza.ngaridoctor.http.response.ResponseWraper;
import java.io.Serializable;

/**
 * body 为布尔值的应答
 */
public class BaseResponseBoolean extends ResponseWraper<Boolean> implements Serializable {
}
