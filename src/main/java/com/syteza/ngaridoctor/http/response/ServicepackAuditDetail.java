/*
 * Detailed view of one audit entry. It adds the doctor and the attached Otherdoc documents to the
 * patient, WriteOffList and team flag that ServicepackAudit also has.
 */
package com.syteza.ngaridoctor.http.response;

import eh.entity.base.Doctor;
import eh.entity.bus.WriteOffList;
import eh.entity.cdr.Otherdoc;
import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.util.ArrayList;

public class ServicepackAuditDetail implements Serializable {

    public boolean teamFlag;
    public Patient patient;
    public ArrayList<Otherdoc> otherDocBean;
    public WriteOffList writeOffList;
    public Doctor doctor;
}
