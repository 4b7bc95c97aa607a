package com.syteza.ngaridoctor.http.response;

import eh.entity.base.Doctor;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 医生列表
 */
public class DoctorListResponse extends ArrayList<Doctor> implements Serializable {
}
