/*
 * Response that bundles one appointment record with the applying user, record info, the doctors
 * and the patient. It also carries the flags that decide which action buttons and sections apply.
 */
package com.syteza.ngaridoctor.http.response;

import com.syteza.ngaridoctor.http.model.AppointUser;
import com.syteza.ngaridoctor.http.model.RecordInfo;

import eh.entity.base.Doctor;
import eh.entity.bus.AppointRecord;
import eh.entity.cdr.Otherdoc;
import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.util.ArrayList;

public class AppointRecordResponse implements Serializable {

    public AppointUser appointUser;

    public AppointRecord appointRecord;

    public RecordInfo recordInfo;

    public Doctor doctor;

    public Doctor acceptsDoctor;//接诊单的时候真实接诊的医生

    /**
     * Kept as the String received; it is not parsed into a Date here.
     */
    public String serverTime;

    public ArrayList<Otherdoc> illSummaryBeforeAppoint;//病情摘要图片

    /**
     * These four booleans are false unless the response sets them, so a missing value counts as
     * "not allowed".
     */
    public boolean canShowPayButton;//是否满足线下付款按钮
    public boolean displayIllSummaryBeforeAppoint;//是否展示病情摘要
    public boolean showAgreeRefundButton;//是否显示同意退款的按钮
    public boolean showClinicButton;//是否显示接诊按钮

    public Patient patinet;//绑定患者
}
