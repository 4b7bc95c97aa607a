package com.syteza.ngaridoctor.http.response_legency;

import com.syteza.ngaridoctor.http.response.ResponseWraper;
import java.io.Serializable;

/**
 * 短信验证码校验
 */
public class SmsValidateResponse extends ResponseWraper<String> implements Serializable {
}
