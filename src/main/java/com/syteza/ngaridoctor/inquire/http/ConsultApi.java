/*
 * Retrofit interface for consult calls. Every method posts to "*.jsonRequest" and returns an
 * RxJava Observable of the decoded reply. The consult list queries return ConsultList, an
 * ArrayList of ConsultModel, and page their results with pageIndex and pageSize. They differ in
 * the backend method and in their filters: doctor id alone, a status, or a patient name. Most
 * methods choose their backend service and method through @NgariJsonPost. joinFollowChat instead
 * names them in raw X-Service-Id and X-Service-Method headers. Patient and assessment lookups,
 * message read state and article sending share the same path and differ only in service, method
 * and arguments.
 */
package com.syteza.ngaridoctor.inquire.http;

import com.syteza.ngaridoctor.http.response.JoinFollowChatResponse;
import com.syteza.ngaridoctor.inquire.data.ConsultList;

import eh.entity.bus.AssessConclusionInfo;
import eh.entity.mpi.Patient;

import io.reactivex.Observable;

import retrofit2.http.ArrayItem;
import retrofit2.http.Headers;
import retrofit2.http.NgariJsonPost;
import retrofit2.http.POST;

public interface ConsultApi {
    //获取医生所有需要回复的会诊
    @NgariJsonPost(method = "findUnfinishedConsultAndPatientByDoctorId", serviceId = "consult.consultService")
    @POST("*.jsonRequest")
    Observable<ConsultList> findUnfinishedConsult(@ArrayItem int doctorId, @ArrayItem int pageIndex, @ArrayItem int pageSize);

    /**
     * Pages a doctor's consults filtered by an int status code.
     */
    @NgariJsonPost(method = "findConsultByDocIdWithPage", serviceId = "consult.consultService")
    @POST("*.jsonRequest")
    Observable<ConsultList> findConsultByDocIdWithPage(@ArrayItem int docId, @ArrayItem int status, @ArrayItem int pageIndex, @ArrayItem int pageSize);


    //根据医生id查询已完成的会诊
    @NgariJsonPost(method = "findFinishedConsultByDoctorIdAndPatNameWithPage", serviceId = "consult.consultService")
    @POST("*.jsonRequest")
    Observable<ConsultList> findFinishedConsultByDoctorIdAndPatNameWithPage(@ArrayItem int doctorId, @ArrayItem String patName, @ArrayItem int pageIndex, @ArrayItem int pageSize);


    /**
     * Pages recipe consults filtered by status and patient name together.
     */
    @NgariJsonPost(method = "findRecipeConsultByDoctorIdWithPage", serviceId = "consult.consultService")
   @POST("*.jsonRequest")
   Observable<ConsultList> findRecipeConsultByDoctorIdWithPage(@ArrayItem int docId, @ArrayItem int status, @ArrayItem String patName, @ArrayItem int pageIndex, @ArrayItem int pageSize);


    /**
     * The int isUpdate flag and organId are passed along with the patient object, and the reply is
     * decoded as a Patient.
     */
    @NgariJsonPost(method = "getOrUpdatePatient", serviceId = "eh.patientService")
    @POST("*.jsonRequest")
    Observable<Patient> getOrUpdatePatient(@ArrayItem Patient patientDTO, @ArrayItem int isUpdate,@ArrayItem int organId);

    /**
     * Takes a doctor id, a patient id as a string and a patientCliniid int, and decodes the reply
     * as a Patient.
     */
    @NgariJsonPost(method = "updatePatientMsgHasRead", serviceId = "consult.consultMessageService")
    @POST("*.jsonRequest")
    Observable<Patient> updatePatientMsgHasRead(@ArrayItem int doctorId, @ArrayItem String patId, @ArrayItem int patientCliniid);


    //判断筛查结果是否删除
    @NgariJsonPost(method = "queryDeleted", serviceId = "pm.healthAssessService")
    @POST("*.jsonRequest")
    Observable<String> queryDeleted(@ArrayItem String hisId, @ArrayItem String portalId);


    /**
     * Looks up assessment conclusion details by one assessment history id string.
     */
    @NgariJsonPost(method = "getAssessConclusionInfoBySssessHisId", serviceId = "consult.consultAssessService")
    @POST("*.jsonRequest")
    Observable<AssessConclusionInfo> getAssessConclusionInfo(@ArrayItem String assessHisId);


    /**
     * The doctor id is a string here but an int in the consult list queries.
     */
    @NgariJsonPost(method = "doctorSendArticleMsg", serviceId = "consult.consultMessageService")
    @POST("*.jsonRequest")
    Observable<Boolean> doctorSendArticleMsg(@ArrayItem int articleId, @ArrayItem String doctorId, @ArrayItem int patientClinicId);
    @Headers({"X-Service-Id:pm.followChatService",
            "X-Service-Method:joinChat"
    })
    @POST("*.jsonRequest")
    Observable<JoinFollowChatResponse> joinFollowChat(@ArrayItem String doctorId, @ArrayItem String patientId,
                                             @ArrayItem boolean isPatient, @ArrayItem String jMessageId);

    /**
     * Same paging arguments as findUnfinishedConsult, but it calls the finished-consult backend
     * method.
     */
    @NgariJsonPost(method = "findFinishedConsultAndPatientByDoctorId", serviceId = "consult.consultService")
    @POST("*.jsonRequest")
    Observable<ConsultList> findFinishedConsultAndPatientByDoctorId(@ArrayItem int doctorId, @ArrayItem int pageIndex, @ArrayItem int pageSize);


}
