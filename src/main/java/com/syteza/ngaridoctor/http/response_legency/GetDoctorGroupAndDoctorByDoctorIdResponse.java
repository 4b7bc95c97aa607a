/*
 * Returns, inside the ResponseWraper envelope, a list of rows that each pair a doctor group with
 * one member doctor.
 */
package com.syteza.ngaridoctor.http.response_legency;

import com.syteza.ngaridoctor.http.response.ResponseWraper;
import eh.entity.base.Doctor;
import eh.entity.base.DoctorGroup;
import java.io.Serializable;
import java.util.List;

/**
 * 团队及成员
 */
public class GetDoctorGroupAndDoctorByDoctorIdResponse extends ResponseWraper<List<GetDoctorGroupAndDoctorByDoctorIdResponse.Body>> implements Serializable {
    /**
     * This is also the base class of the praise-record row, which reads a fan row through these
     * two getters, so any change here reaches that type too.
     */
    public static class Body implements Serializable {
        private DoctorGroup doctorGroup;
        private Doctor memberDoctor;

        public DoctorGroup getDoctorGroup() {
            return doctorGroup;
        }

        public Doctor getMemberDoctor() {
            return memberDoctor;
        }
    }
}
