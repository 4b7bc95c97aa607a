/*
 * Only declares a progress row: the target doctor's name and photo, a numeric execution status
 * with its display text, and report text.
 */
package com.syteza.ngaridoctor.http.response_legency;

import java.io.Serializable;

/**
 * 会诊进度
 */
public class FindProgressListResponse implements Serializable {
    public static class Param1 implements Serializable {
        public String targetDoctorName;
        public String photo;
        public int exeStatus;
        public String exeStatusText;
        public String meetClinicReportText;
    }
}
