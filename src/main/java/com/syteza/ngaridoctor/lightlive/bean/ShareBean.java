package com.syteza.ngaridoctor.lightlive.bean;

import java.io.Serializable;

/**
 * A patient the doctor has a chat with, to whom a course can be shared.
 */
public class ShareBean implements Serializable {
    public String mpiId;
    public String patientName;
    /** "1" male, else female. */
    public String patientSex;
    public int patientAge;
    public String patientPhoto;
}
