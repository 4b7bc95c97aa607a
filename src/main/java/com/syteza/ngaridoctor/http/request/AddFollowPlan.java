/*
 * Pairs a list of follow plans with a list of patient id strings for the addFollowPlan method of
 * pm.followAddService; getResponseClass returns null.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import eh.entity.mpi.FollowPlan;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Fixes the order in which Jackson writes the two lists, so reordering this array changes the
 * serialized field order.
 */
@JsonPropertyOrder({"plans", "mpiids"})
public class AddFollowPlan implements BaseRequest {
    public ArrayList<FollowPlan> plans;
    public ArrayList<String> mpiids;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "pm.followAddService";
    }

    @Override
    public String getMethod() {
        return "addFollowPlan";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }
}
