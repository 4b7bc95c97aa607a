package com.syteza.ngaridoctor.lightlive.https.response;

import eh.entity.mpi.Patient;

import java.util.ArrayList;

/**
 * A list of patients (the course's assistants).
 */
public class PatientList extends ArrayList<Patient> {
}
