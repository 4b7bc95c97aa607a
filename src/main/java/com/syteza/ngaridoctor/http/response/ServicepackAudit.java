/*
 * One audit entry: the patient, its WriteOffList and a team flag, false by default.
 */
package com.syteza.ngaridoctor.http.response;

import eh.entity.bus.WriteOffList;
import eh.entity.mpi.Patient;

import java.io.Serializable;

public class ServicepackAudit implements Serializable{

    public Patient patient;

    public WriteOffList writeOffList;
    public boolean teamFlag;

}
