package com.syteza.ngaridoctor.http.response;

import eh.entity.base.DoctorGroup;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 医生所在团队
 */
public class DoctorGroupResponse extends ArrayList<DoctorGroup> implements Serializable {
}
