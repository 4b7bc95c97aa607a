package com.syteza.ngaridoctor.http.model;

import java.io.Serializable;

/**
 * 机构所在地区
 */
public class OrganAddrArea implements Serializable {
}
