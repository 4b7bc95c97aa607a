package com.syteza.ngaridoctor.http.response;

import com.syteza.ngaridoctor.http.model.EffectiveWorkDate;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 出诊日期列表
 */
public class EffectiveWorkDatesResponse extends ArrayList<EffectiveWorkDate> implements Serializable {
}
