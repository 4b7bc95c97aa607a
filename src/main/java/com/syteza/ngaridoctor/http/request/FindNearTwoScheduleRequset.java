/*
 * Asks findNearlyTwoSchedule on pm.followQueryService about one patient id and one doctor id, and
 * reports FollowUpResponse as the reply type.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.FollowUpResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

@JsonPropertyOrder({"mpiId", "doctorid"})
public class FindNearTwoScheduleRequset implements BaseRequest {

    public String mpiId;
    public int doctorid;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "pm.followQueryService";
    }

    // Narrows the return type to a Class of some Serializable type, which compiles only because
    // FollowUpResponse is Serializable.
    @Override
    public Class<? extends Serializable> getResponseClass() {
        return FollowUpResponse.class;
    }

    @Override
    public String getMethod() {
        return "findNearlyTwoSchedule";
    }
}
