/*
 * Posts one search with all three criteria; each is sent in its fixed position after doctorId,
 * even when null.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

/**
 * Searches the doctor's patients by name, id card or mobile.
 * Posts pm.relationDoctor.searchPatientsByMultiField.
 */
public class MultiFieldPatientSearch extends RpcAction {

    private int doctorId;
    private String name;
    private String idCard;
    private String mobile;

    public MultiFieldPatientSearch(Activity activity, int doctorId, String name, String idCard, String mobile) {
        super(activity);
        this.doctorId = doctorId;
        this.name = name;
        this.idCard = idCard;
        this.mobile = mobile;
    }

    @Override
    public void execute() {
        // A null field becomes JSON null in its slot, so the body always has four elements.
        post("pm.relationDoctor", "searchPatientsByMultiField", doctorId, name, idCard, mobile);
    }
}
