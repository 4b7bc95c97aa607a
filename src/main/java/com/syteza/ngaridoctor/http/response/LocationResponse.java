/*
 * A located region held as flat strings: province, city, district and an area code.
 */
package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;

/**
 * 定位地区
 */
public class LocationResponse implements Serializable {
    public String province;
    public String city;
    public String district;
    public String adcode;
}
