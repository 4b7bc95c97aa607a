package com.syteza.ngaridoctor.http.response_legency;

import com.syteza.ngaridoctor.http.response.ResponseWraper;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * body 为数组列表的应答
 */
public class BaseResponse1 extends ResponseWraper<ArrayList<Object[]>> implements Serializable {
}
