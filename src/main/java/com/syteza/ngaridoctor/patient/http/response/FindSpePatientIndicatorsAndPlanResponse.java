/*
 * Serializable response that holds a list of updated PatientIndicator entries and one
 * SessionDetail under thumbUp.
 */
package com.syteza.ngaridoctor.patient.http.response;

import eh.entity.mpi.PatientIndicator;
import eh.entity.msg.SessionDetail;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 查询指标和赞会话消息response
 */

public class FindSpePatientIndicatorsAndPlanResponse implements Serializable {


    public ArrayList<PatientIndicator> update;
    public SessionDetail thumbUp;
}
