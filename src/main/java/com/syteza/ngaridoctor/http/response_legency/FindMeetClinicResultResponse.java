/*
 * Wraps, in the ResponseWraper envelope, the consultations a doctor received, split into completed
 * and unfinished lists of the same entry type.
 */
package com.syteza.ngaridoctor.http.response_legency;

import com.syteza.ngaridoctor.http.response.ResponseWraper;
import eh.entity.bus.MeetClinic;
import eh.entity.bus.MeetClinicResult;
import eh.entity.mpi.Patient;
import java.io.Serializable;
import java.util.List;

/**
 * 收到的会诊
 */
public class FindMeetClinicResultResponse extends ResponseWraper<FindMeetClinicResultResponse.FindMeetClinicResultBody> implements Serializable {
    public static class FindMeetClinicResultBody implements Serializable {
        public List<Param1> completed;
        public List<Param1> unfinished;
    }

    /**
     * Each entry holds a single MeetClinicResult next to the consultation and patient, whereas the
     * started-side entry holds a list of results.
     */
    public static class Param1 implements Serializable {
        public MeetClinic meetClinic;
        public MeetClinicResult meetClinicResult;
        public Patient patient;
    }
}
