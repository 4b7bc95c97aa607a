/*
 * Consultation detail: the consult and its questionnaire record, the uploaded documents, two
 * Patient objects and the newest consult id.
 */
package com.syteza.ngaridoctor.http.response;

import eh.entity.bus.Consult;
import eh.entity.bus.QuestionRecord;
import eh.entity.cdr.Otherdoc;
import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.util.ArrayList;

public class GetConsultDetailByIdResponse implements Serializable {

    /**
     * A primitive int, so an absent value reads as 0.
     */
    public int newestConsultId;
    //会诊单
    public Consult consult;
    //问诊单
    public QuestionRecord questionRecord;
    //问诊病历上传图片
    public ArrayList<Otherdoc> cdrOtherdocs;
    //监护人信息
    public Patient patient;
    //填写问诊单的病人信息
    public Patient requestPatient;
}
