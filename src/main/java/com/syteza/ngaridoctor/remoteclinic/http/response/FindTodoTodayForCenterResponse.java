/*
 * Serializable holder that groups one record with its two doctors and its patient, as a single
 * response item.
 */
package com.syteza.ngaridoctor.remoteclinic.http.response;

import com.syteza.ngaridoctor.http.model.AppointRecordForCC;

import eh.entity.base.Doctor;
import eh.entity.mpi.Patient;

import java.io.Serializable;

public class FindTodoTodayForCenterResponse implements Serializable {
    /**
     * 预约记录
     */
    public AppointRecordForCC record;
    /**
     * 医生
     */
    public Doctor recDoc;
    /**
     * 开单医生
     */
    public Doctor reqDoc;
    /**
     * 患者
     */
    public Patient patient;
}
