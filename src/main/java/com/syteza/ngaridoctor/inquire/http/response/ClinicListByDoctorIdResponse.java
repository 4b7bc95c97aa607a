/*
 * Holds a reply as a plain list in which each Param entry pairs one Networkclinic record with its
 * Patient, so callers iterate it directly as an ArrayList.
 */
package com.syteza.ngaridoctor.inquire.http.response;

import eh.entity.bus.Networkclinic;
import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.util.ArrayList;

public class ClinicListByDoctorIdResponse extends ArrayList<ClinicListByDoctorIdResponse.Param> implements Serializable {
    public static class Param implements Serializable {
        public Networkclinic networkclinic;
        public Patient patient;
    }
}
