/*
 * Consultations to handle today. The request field bundles records with queues, targets holds
 * queue entries directly, and unTimeRequest holds the remaining requests. Each request is a Param1
 * that links the requesting and target doctors and patients to an AppointRecordForCC.
 */
package com.syteza.ngaridoctor.http.response;

import com.syteza.ngaridoctor.http.model.AppointRecordForCC;

import eh.entity.base.Doctor;
import eh.entity.bus.CloudClinicQueue;
import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.util.ArrayList;

public class FindToDoTodayResponse implements Serializable {

    /**
     * Changing this value breaks the reading of instances serialized before the change.
     */
    private static final long serialVersionUID = -5096379031503666672L;

    // 待处理的会诊单 包含两个列表 未处理会诊单（挂号单、排班、会诊单、坐诊设置）， 今日口令会诊单（会诊排队、坐诊设置）
    public Param request;

    //口令会诊排队列表
    public ArrayList<CloudClinicQueue> targets;

    //口令会诊以外的会诊单
    public ArrayList<Param1> unTimeRequest;

    public static class Param implements Serializable {

        private static final long serialVersionUID = 3646405582611585414L;

        public ArrayList<Param1> records;
        public ArrayList<CloudClinicQueue> queues;
    }

    /**
     * Both Param.records and unTimeRequest use Param1, so a field added here appears in both
     * lists.
     */
    public static class Param1 implements Serializable {

        public Patient reqPatient;  // 申请病人

        public Doctor reqDoc;  // 申请医生

        public Patient patient;     // 指定患者

        public Doctor tarDoc;  // 目标医生

        public AppointRecordForCC record;
    }
}
