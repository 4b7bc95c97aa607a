/*
 * Serializable holder that pairs a doctor id with a list of FollowPlan entries and a list of
 * AllSelectNeedUpBean entries.
 */
package com.syteza.ngaridoctor.patient.http.request;

import eh.entity.mpi.AllSelectNeedUpBean;
import eh.entity.mpi.FollowPlan;

import java.io.Serializable;
import java.util.ArrayList;

public class AddFollowupRequest implements Serializable{

    public ArrayList<FollowPlan> followPlanList;
    public int doctorId;
    public ArrayList<AllSelectNeedUpBean> followCheckAllVOS;

}
