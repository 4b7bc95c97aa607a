/*
 * A response that is itself a list, where each entry wraps one online doctor of an organ.
 */
package com.syteza.ngaridoctor.http.response;

import eh.entity.base.Doctor;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 机构在线医生
 */
public class FindOnlineDoctorsWithOrganResponse extends ArrayList<FindOnlineDoctorsWithOrganResponse.Param> implements Serializable {
    public static class Param implements Serializable {
        public Doctor doctor;
    }
}
