/*
 * Holds a reply as a list whose entries each pair a Consult record with its Patient, read directly
 * through the usual ArrayList methods.
 */
package com.syteza.ngaridoctor.inquire.http.response.thirdparty;

import eh.entity.bus.Consult;
import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.util.ArrayList;

public class MobileConsultListByDoctorIdResponse extends ArrayList<MobileConsultListByDoctorIdResponse.Param> implements Serializable {
    public static class Param implements Serializable {
        public Consult consult;
        public Patient patient;
    }
}
