package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Searches the organ's diagnoses by name or code, one page from start. The method defaults to
 * findDiseasByNameOrCode of eh.diseasService; setMethodName picks another search of that service.
 */
public class DiseaseSearchRequest extends RpcAction {

    private String key;
    private int organId;
    private int start;
    private String methodName = "findDiseasByNameOrCode";

    public DiseaseSearchRequest(Activity activity, String key, int organId, int start) {
        super(activity);
        this.key = key;
        this.organId = organId;
        this.start = start;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    @Override
    public void execute() {
        post("eh.diseasService", methodName, organId, key, start);
    }

    /**
     * The handle of the running search: its cancel() drops the answer still to come.
     */
    public DiseaseSearchRequest getHttpHandler() {
        return this;
    }

    public void cancel() {
        cancelled = true;
    }
}
