package com.syteza.ngaridoctor.http.response;

import eh.entity.bus.AppointSource;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 医生号源
 */
public class QueryDoctorSourceResponse extends ArrayList<AppointSource> implements Serializable {
}
