/*
 * A patient in the concern list with a tag, other doctors' ids and business records; isOpen is a
 * view flag held alongside the data.
 */
package com.syteza.ngaridoctor.http.model;

import eh.entity.mpi.Patient;
import java.io.Serializable;
import java.util.List;

/**
 * 关注患者列表项
 */
public class FindConcernPatientItem implements Serializable {
    public Patient patientInfo;
    public String tag;
    public List<Integer> otherDocIds;
    public List<BussItem> busList;
    public boolean isOpen;
}
