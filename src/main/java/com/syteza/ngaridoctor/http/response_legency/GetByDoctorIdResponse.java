/*
 * Wraps a reply with a numeric code and a body pairing a Doctor with an Employment record.
 */
package com.syteza.ngaridoctor.http.response_legency;

import eh.entity.base.Doctor;
import eh.entity.base.Employment;

import java.io.Serializable;

public class GetByDoctorIdResponse implements Serializable {
    public static final long serialVersionUID = 1L;
    private int code;
    private DoctorBean doctorBean;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * getBody and setBody read and write this field, so the reply's body key binds here.
     */
    private DoctorBean body;

    public DoctorBean getBody() {
        return body;
    }

    public void setBody(DoctorBean body) {
        this.body = body;
    }

    /**
     * Holds the doctor and employment objects side by side with no logic of its own.
     */
    public static class DoctorBean implements Serializable {
        public Doctor doctor;
        public Employment employment;
    }
}
