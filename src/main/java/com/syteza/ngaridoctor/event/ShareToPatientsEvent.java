/*
 * Captures a share selection: two patient lists, a type code, a label name, a boolean flag and a
 * total count. All are set once in the constructor and read through getters. Serializing an
 * instance also needs Patient to be serializable.
 */
package com.syteza.ngaridoctor.event;

import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.util.ArrayList;

public class ShareToPatientsEvent implements Serializable {
    private ArrayList<Patient> mSelectedPatients;
    private ArrayList<Patient> unSelectedPatients;
    private int type;
    private String labelName;
    private boolean allFlag;
    private int totalnum;

    public ShareToPatientsEvent(ArrayList<Patient> selectedPatients, ArrayList<Patient> unSelectedPatients, int type, String labelName, boolean allFlag, int totalnum) {
        this.mSelectedPatients = selectedPatients;
        this.unSelectedPatients = unSelectedPatients;
        this.type = type;
        this.labelName = labelName;
        this.allFlag = allFlag;
        this.totalnum = totalnum;
    }

    /**
     * Returns the same list object given to the constructor, so later changes by the caller show
     * through here.
     */
    public ArrayList<Patient> getmSelectedPatients() {
        return mSelectedPatients;
    }

    /**
     * Also the constructor's own list object, not a copy.
     */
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
