/*
 * Holds received clinic records in two lists, completed and unfinished, and each entry wraps one
 * appointment record.
 */
package com.syteza.ngaridoctor.http.response;

import com.syteza.ngaridoctor.http.model.AppointRecordCR;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 接诊记录
 */
public class FindReceiveClinicRecordResponse implements Serializable {
    public ArrayList<Param1> completed;
    public ArrayList<Param1> unfinished;

    public static class Param1 implements Serializable {
        public AppointRecordCR appointrecord;
    }
}
