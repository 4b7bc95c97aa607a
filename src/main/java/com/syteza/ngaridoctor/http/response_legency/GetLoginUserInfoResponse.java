/*
 * Wraps the logged-in doctor's summary reply: a numeric code and a Body. The Body holds rating,
 * counts, an evaluation-close flag and the doctor's group memberships. Private fields are bound
 * through their getter and setter pairs, and two counters use capitalized JSON keys. Groups is
 * shared with FindMembersAndDoctorResponse.
 */
package com.syteza.ngaridoctor.http.response_legency;

import com.fasterxml.jackson.annotation.JsonProperty;

import eh.entity.base.Doctor;
import eh.entity.base.DoctorGroup;

import java.io.Serializable;
import java.util.List;

public class GetLoginUserInfoResponse implements Serializable {
    public static final long serialVersionUID = 1L;

    private int code;
    private Body body;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    /**
     * Mixes public fields with private fields that have accessors; both kinds are bound from the
     * same JSON object.
     */
    public static class Body implements Serializable {
        private static final long serialVersionUID = 1L;

        public float virtualStar;
        public String rating;
        public int focusNumber;
        public int relationDocNum;
        public int relationPatientNum;
        public boolean doctorEvaluationCloseFlag;

        /**
         * Private with no annotation, so it is filled only through setGroups and read through
         * getGroups.
         */
        private List<Groups> groups;
        /**
         * Maps the capitalized JSON key PatientFeedbackNum to this field. Without the annotation
         * the accessor pair would bind a lower-case patientFeedbackNum key instead, and the count
         * would stay 0.
         */
        @JsonProperty("PatientFeedbackNum")
        private int patientFeedbackNum;
        /**
         * Same reason as above: the reply's key is RelationNumber, so the rename keeps the value
         * from being dropped.
         */
        @JsonProperty("RelationNumber")
        private int relationNumber;

        public void setRelationNumber(int relationNumber) {
            this.relationNumber = relationNumber;
        }

        public int getRelationNumber() {
            return relationNumber;
        }


        public void setPatientFeedbackNum(int patientFeedbackNum) {
            this.patientFeedbackNum = patientFeedbackNum;
        }

        public int getPatientFeedbackNum() {
            return patientFeedbackNum;
        }

        public void setGroups(List<Groups> groups) {
            this.groups = groups;
        }

        public List<Groups> getGroups() {
            return groups;
        }
    }

    /**
     * Each entry pairs the member Doctor with the DoctorGroup it belongs to.
     */
    public static class Groups implements Serializable {
        private static final long serialVersionUID = -8453347438013014598L;
        private Doctor memberDoctor;
        private DoctorGroup doctorGroup;
        /**
         * mAdd and mCheck are public booleans that stay false unless set. Nothing in the reply
         * mapping itself sets them.
         */
        public boolean mAdd;
        public boolean mCheck;

        public void setMemberDoctor(Doctor memberDoctor) {
            this.memberDoctor = memberDoctor;
        }


        public Doctor getMemberDoctor() {
            return memberDoctor;
        }

        public void setDoctorGroup(DoctorGroup doctorGroup) {
            this.doctorGroup = doctorGroup;
        }

        public DoctorGroup getDoctorGroup() {
            return doctorGroup;
        }

    }
}
