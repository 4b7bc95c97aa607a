/*
 * A response body that carries a patient's follow-up plans in a single list field.
 */
package com.syteza.ngaridoctor.http.response;

import eh.entity.mpi.FollowPlan;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 患者随访计划
 */
public class FollowFindPlanListByMpidResponse implements Serializable {
    public ArrayList<FollowPlan> followPlanList;
}
