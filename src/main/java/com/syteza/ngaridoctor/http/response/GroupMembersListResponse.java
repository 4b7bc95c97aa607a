package com.syteza.ngaridoctor.http.response;

import eh.entity.base.Doctor;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 群成员
 */
public class GroupMembersListResponse extends ArrayList<Doctor> implements Serializable {
}
