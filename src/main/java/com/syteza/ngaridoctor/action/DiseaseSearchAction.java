package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Searches the organ's diagnoses by name or code, one page from start.
 * Posts eh.diseasService.findDiseasByNameOrCode.
 */
public class DiseaseSearchAction extends RpcAction {

    private String key;
    private int organId;
    private int start;

    public DiseaseSearchAction(Activity activity, String key, int organId, int start) {
        super(activity);
        this.key = key;
        this.organId = organId;
        this.start = start;
    }

    @Override
    public void execute() {
        post("eh.diseasService", "findDiseasByNameOrCode", organId, key, start);
    }

    /**
     * The handle of the running search: its cancel() drops the answer still to come.
     */
    public DiseaseSearchAction getHandler() {
        return this;
    }

    public void cancel() {
        cancelled = true;
    }
}
