/*
 * One visiting date with its weekday text and whether the user has selected it.
 */
package com.syteza.ngaridoctor.http.model;

import java.io.Serializable;

/**
 * 医生出诊日期
 */
public class EffectiveWorkDate implements Serializable {
    public String date;
    public String week;
    public boolean isSelected;
}
