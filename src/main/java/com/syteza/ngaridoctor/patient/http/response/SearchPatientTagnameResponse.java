/*
 * Serializable result that carries an integer type with a list of Patient entries and a list of
 * RelationLabel entries.
 */
package com.syteza.ngaridoctor.patient.http.response;

import eh.entity.base.RelationLabel;
import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.util.List;

public class SearchPatientTagnameResponse implements Serializable {

    public int type;

    public List<Patient> patientList;

    public List<RelationLabel> labelList;
}
