package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;

/**
 * 医生云门诊出诊日期
 */
public class AppointDateCloudResponse implements Serializable {
}
