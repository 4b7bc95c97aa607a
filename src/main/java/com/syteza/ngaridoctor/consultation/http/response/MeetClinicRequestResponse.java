/*
 * Response envelope with an integer code and a nested Body carrying the result flag, the charge
 * flag and the consultation request id.
 */
package com.syteza.ngaridoctor.consultation.http.response;

import java.io.Serializable;

/**
 * @description : 会诊申请应答。
 */
public class MeetClinicRequestResponse implements Serializable {
    public int code;
    public Body body;

    public static class Body implements Serializable {
        public boolean result;
        public int ischarge;
        public int meetClinicId;
    }
}
