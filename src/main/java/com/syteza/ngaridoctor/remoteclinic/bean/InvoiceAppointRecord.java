package com.syteza.ngaridoctor.remoteclinic.bean;

import java.io.Serializable;

/**
 * One remote-clinic appointment that an invoice can cover; isChecked is the selection on screen.
 */
public class InvoiceAppointRecord implements Serializable {
    public int id;
    public String appointDate;
    public String doctorName;
    public String proTitle;
    public String appointDepartName;
    public String confirmClinicAddr;
    public double clinicPrice;
    public boolean isChecked;
}
