package com.syteza.ngaridoctor.http.response_legency;

import com.syteza.ngaridoctor.http.response.ResponseWraper;
import java.io.Serializable;
import java.util.List;

/**
 * 有日程的日期
 */
public class CalendarResponse extends ResponseWraper<List<String>> implements Serializable {
}
