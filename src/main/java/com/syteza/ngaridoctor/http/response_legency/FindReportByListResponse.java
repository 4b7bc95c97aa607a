/*
 * Wraps a reply with a numeric code and a list of Param1 entries. Each entry groups a Doctor, an
 * UnEffecReport and a MeetClinicResult, together with two boolean flags.
 */
package com.syteza.ngaridoctor.http.response_legency;

import eh.entity.base.Doctor;
import eh.entity.bus.MeetClinicResult;

import java.io.Serializable;
import java.util.ArrayList;

public class FindReportByListResponse implements Serializable {

    public static final long serialVersionUID = 1L;
    private ArrayList<Param1> body;
    private int code;

    public int getCode(){
        return code;
    }
    public void setCode(int code){
        this.code=code;
    }
    public ArrayList<Param1> getBody(){
        return body;
    }
    public void setBody(ArrayList<Param1> body){
        this.body=body;
    }

    /**
     * One list element. Its booleans default to false when the reply leaves them out.
     */
    public static class Param1 implements Serializable {
        public Doctor doctor;
        public UnEffecReport unEffecReport;
        public MeetClinicResult meetClinicResult;
        public boolean canModify;
        public boolean enable;
    }

    /**
     * A report record with create and modify times as strings, report text, image fields and an
     * int status. meetClinicResultId ties it by id to a result record.
     */
    public static class UnEffecReport implements Serializable{
        public int id;
        public String createTime;
        public String modifyTime;
        public String newMeetReport;
        public String newReportImgs;
        public int effectiveStatus;
        public String reportImgsToken;
        public int meetClinicResultId;
    }
}
