package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.core.type.TypeReference;
import com.syteza.ngaridoctor.http.model.PendingTask;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Loads the doctor's pending tasks after the task id (0 for the first page).
 */
@JsonPropertyOrder({"doctorId", "id", "limit"})
public class FindPendingTask implements BaseRequest {

    public String doctorId;
    public int id;
    /**
     * The page size.
     */
    public int limit = 10;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "eh.pendingTaskService";
    }

    @Override
    public String getMethod() {
        return "findPendingTaskAsc";
    }

    @Override
    public Type getResponseClass() {
        return new TypeReference<ArrayList<PendingTask>>() {
        }.getType();
    }
}
