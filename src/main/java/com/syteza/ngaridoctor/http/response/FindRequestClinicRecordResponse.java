/*
 * Clinic request records grouped into three lists by state. Each entry is a Param1 that holds the
 * record and the patient's display details.
 */
package com.syteza.ngaridoctor.http.response;

import com.syteza.ngaridoctor.http.model.AppointRecordCR;

import java.io.Serializable;
import java.util.ArrayList;

public class FindRequestClinicRecordResponse implements Serializable {

    /**
     * Java serialization checks this value, and changing it makes instances serialized earlier
     * unreadable.
     */
    private static final long serialVersionUID = -5096379031503666672L;

    // 待付款
    public ArrayList<Param1> orderPay = new ArrayList<>();

    // 待接诊
    public ArrayList<Param1> unfinished = new ArrayList<>();

    // 已完成
    public ArrayList<Param1> completed = new ArrayList<>();

    /**
     * Shared by all three lists, so a field added here appears in every group.
     */
    public static class Param1 implements Serializable {

        private static final long serialVersionUID = 3646405582611585414L;

        public AppointRecordCR appointrecord;

        public String patientSex;

        public String patientSexText;

        public String patientType;
        public String patientTypeText;

        /**
         * 就诊人头像
         */
        public String photo;

        public String birthday;
        public boolean signFlag;//是否签名

    }
}
