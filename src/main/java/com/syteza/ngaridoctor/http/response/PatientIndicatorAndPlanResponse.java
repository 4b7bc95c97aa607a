/*
 * Pairs a patient's indicator list with a treatment plan list; either stays null if not set.
 */
package com.syteza.ngaridoctor.http.response;

import eh.entity.mpi.PatientIndicator;
import eh.entity.mpi.Plantreatment;

import java.io.Serializable;
import java.util.ArrayList;

public class PatientIndicatorAndPlanResponse implements Serializable {

    public ArrayList<PatientIndicator> indicatorList;
    public ArrayList<Plantreatment> planList;
}
