/*
 * The body of an on-site signing: the requesting patient, doctor, organ, department, patient
 * labels, and signPrice as a double.
 */
package com.syteza.ngaridoctor.http.model;

import java.io.Serializable;
import java.util.List;

/**
 * 现场签约
 */
public class OnsiteSignBean implements Serializable {
    public String requestMpiId;
    public Integer doctor;
    public Integer organ;
    public Integer depart;
    public List<String> patientLabel;
    public double signPrice;
}
