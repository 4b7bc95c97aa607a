package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.core.type.TypeReference;
import com.syteza.ngaridoctor.http.model.PendingTask;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Loads the doctor's pending tasks newest first (时间倒序), those below the task id of the last one
 * shown (0 for the first page); findPendingTaskAsc is the oldest-first order.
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
        return "findPendingTask";
    }

    @Override
    public Type getResponseClass() {
        return new TypeReference<ArrayList<PendingTask>>() {
        }.getType();
    }
}
