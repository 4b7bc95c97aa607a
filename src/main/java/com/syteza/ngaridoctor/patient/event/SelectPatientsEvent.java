package com.syteza.ngaridoctor.patient.event;

import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The patients chosen for a follow-up: either the checked ones, or all of a list (type and label)
 * less the unchecked ones, with the list's total.
 */
public class SelectPatientsEvent implements Serializable {
    private ArrayList<Patient> mSelectedPatients;
    private ArrayList<Patient> unSelectedPatients;
    private int type;
    private String labelName;
    private boolean allFlag;
    private int totalnum;

    public SelectPatientsEvent(ArrayList<Patient> selectedPatients, ArrayList<Patient> unSelectedPatients, int type, String labelName, boolean allFlag, int totalnum) {
        this.mSelectedPatients = selectedPatients;
        this.unSelectedPatients = unSelectedPatients;
        this.type = type;
        this.labelName = labelName;
        this.allFlag = allFlag;
        this.totalnum = totalnum;
    }

    public ArrayList<Patient> getmSelectedPatients() {
        return mSelectedPatients;
    }

    public ArrayList<Patient> getUnSelectedPatients() {
        return unSelectedPatients;
    }

    public int getType() {
        return type;
    }

    public String getLabelName() {
        return labelName;
    }

    public boolean isAllFlag() {
        return allFlag;
    }

    public int getTotalnum() {
        return totalnum;
    }
}
