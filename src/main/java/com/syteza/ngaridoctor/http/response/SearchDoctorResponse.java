package com.syteza.ngaridoctor.http.response;

import eh.entity.base.Doctor;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 搜索医生
 */
public class SearchDoctorResponse extends ArrayList<Doctor> implements Serializable {
}
