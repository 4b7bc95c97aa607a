/*
 * Bundles a patient with an int flag, counts of plans and of plans in progress, and a list of
 * follow-up schedules. It also holds flat guardian fields for name, relation, mobile, ID card and
 * home area.
 */
package com.syteza.ngaridoctor.http.response;

import eh.entity.mpi.FollowSchedule;
import eh.entity.mpi.Patient;
import java.io.Serializable;
import java.util.List;

/**
 * 近期随访及监护人
 */
public class FollowUpResponse implements Serializable {
    public Patient patient;
    public int flag;
    public int planCount;
    public int doingPlanCount;
    public List<FollowSchedule> followScheduleList;
    public String guardianName;
    public String relation;
    public String guardMobile;
    public String guardPatientIdcard;
    public String guardFullHomeArea;
}
