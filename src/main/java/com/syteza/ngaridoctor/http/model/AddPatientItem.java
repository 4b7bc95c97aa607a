/*
 * One row of the new-patient list: mType picks the kind of row, and the other fields hold that
 * row's patient, texts, doctor and hospital, dates and image urls.
 */
package com.syteza.ngaridoctor.http.model;

import eh.entity.mpi.Patient;
import java.io.Serializable;
import java.util.List;

/**
 * 新增患者列表项
 */
public class AddPatientItem implements Serializable {
    public enum ItemType {
        Detail, Images, Buss, AppointNoHospital, AppointOther, Follow, BottomCornorView
    }

    public ItemType mType;
    public Patient mPatient;
    public String title;
    public String content;
    public String doctorName;
    public String hospital;
    public String requestDate;
    public String treatmentDate;
    public List<String> urls;
    public boolean isScanType;
}
