package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;

/**
 * 预约须知
 */
public class AppointSource_QueryDescriptionResponse extends ResponseWraper<String> implements Serializable {
}
