package com.syteza.ngaridoctor.http.response_legency;

import com.syteza.ngaridoctor.http.response.ResponseWraper;
import java.io.Serializable;

/**
 * body 为文本的应答
 */
public class BaseResponseBody extends ResponseWraper<String> implements Serializable {
}
