/*
 * Carries a patient's follow-up schedules and a flag that says whether the plan may be edited.
 */
package com.syteza.ngaridoctor.http.response_legency;

import eh.entity.mpi.FollowSchedule;
import java.io.Serializable;
import java.util.List;

/**
 * 患者随访日程
 */
public class FollowQueryServiceFindByMpiIdResponse implements Serializable {
    public List<FollowSchedule> followScheduleList;
    public boolean planEditable;
}
