package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 预约须知
 */
public class AppointSource_QueryDescriptionResponse extends ResponseWraper<ArrayList<BodyBean>> implements Serializable {
}
