/*
 * Serializable holder whose public result field carries a list of BusReasonBean entries.
 */
package com.syteza.ngaridoctor.consultation.bean;

import eh.entity.bus.BusReasonBean;

import java.io.Serializable;
import java.util.ArrayList;

public class ClinicPurposeBean implements Serializable{
    public ArrayList<BusReasonBean> result;
}
