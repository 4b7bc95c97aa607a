package com.syteza.ngaridoctor.lightlive.https;

import java.io.Serializable;

/**
 * What is shared: the doctor's course, into the chat with one patient.
 */
public class ShareLiveCourseBean implements Serializable {
    public int doctorId;
    public int courseId;
    public String mpiId;
}
