package com.syteza.ngaridoctor.patient.http.response;

import eh.entity.base.Doctor;
import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The members of a follow-up chat group, by role.
 */
public class ChatMemberResponse implements Serializable {
    public ArrayList<Patient> patient;
    public ArrayList<Patient> member;
    public ArrayList<Doctor> doctor;
    public ArrayList<Doctor> nurse;
}
