package com.syteza.ngaridoctor.patient.http.model;

import eh.entity.base.Doctor;
import eh.entity.mpi.Patient;

/**
 * One row of the follow-up chat's member list: a section title, or one patient, family member,
 * doctor or nurse.
 */
public class ChatMemberBean {
    public String sectionTitle;
    public Patient patient;
    public Patient familyMember;
    public Doctor doctor;
    public Doctor nurse;
}
