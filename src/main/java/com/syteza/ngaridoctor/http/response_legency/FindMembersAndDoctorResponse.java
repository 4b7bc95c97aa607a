/*
 * Wraps a reply with a numeric code and a body saying whether the doctor is in, the doctor record,
 * a total and the group entries. Code and body are reached through getters and setters, while the
 * body's fields are public.
 */
package com.syteza.ngaridoctor.http.response_legency;

import eh.entity.base.Doctor;

import java.io.Serializable;
import java.util.ArrayList;

public class FindMembersAndDoctorResponse implements Serializable {

    public static final long serialVersionUID = 1L;
    private int code;
    private FindMembersAndDoctorBody body;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public FindMembersAndDoctorBody getBody() {
        return body;
    }

    public void setBody(FindMembersAndDoctorBody body) {
        this.body = body;
    }

    public static class FindMembersAndDoctorBody implements Serializable {

        public boolean isIn;
        public Doctor doctor;
        public int total;
        /**
         * Reuses GetLoginUserInfoResponse.Groups, so each entry pairs a member Doctor with a
         * DoctorGroup, as in the login reply.
         */
        public ArrayList<GetLoginUserInfoResponse.Groups> group;
    }
}
