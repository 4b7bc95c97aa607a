/*
 * Wraps the server's code and msg in the ResponseWraper envelope around a body that splits
 * followed patients into two lists: recent scan-code follows and all the others.
 */
package com.syteza.ngaridoctor.http.response_legency;

import com.syteza.ngaridoctor.http.response.ResponseWraper;
import eh.entity.mpi.Patient;
import java.io.Serializable;
import java.util.List;

/**
 * 全部关注患者
 */
public class FindAllConcernedPatientResponse extends ResponseWraper<FindAllConcernedPatientResponse.FindAllConcernedPatientBody> implements Serializable {
    public static class FindAllConcernedPatientBody implements Serializable {
        //近期扫码关注
        public List<Patient> scancode;
        //其他患者
        public List<Patient> other;
    }
}
