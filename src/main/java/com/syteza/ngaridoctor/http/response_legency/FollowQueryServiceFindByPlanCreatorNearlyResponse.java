/*
 * Wraps, in the ResponseWraper envelope, a body that holds the creator's recent follow-up plans
 * and one boolean flag.
 */
package com.syteza.ngaridoctor.http.response_legency;

import com.syteza.ngaridoctor.http.response.ResponseWraper;
import eh.entity.mpi.FollowPlan;
import java.io.Serializable;
import java.util.List;

/**
 * 最近的随访计划
 */
public class FollowQueryServiceFindByPlanCreatorNearlyResponse extends ResponseWraper<FollowQueryServiceFindByPlanCreatorNearlyResponse.Body> implements Serializable {
    public static class Body implements Serializable {
        public List<FollowPlan> followPlanList;
        public boolean flag;
    }
}
