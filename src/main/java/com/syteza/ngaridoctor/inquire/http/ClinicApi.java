/*
 * Retrofit interface for network clinic calls. Every method posts to the same "*.jsonRequest"
 * path, and its @NgariJsonPost annotation names the backend service and method to invoke. Each
 * @ArrayItem parameter is one argument of that call. Each method returns an RxJava Observable of
 * the decoded reply.
 */
package com.syteza.ngaridoctor.inquire.http;

import eh.entity.bus.ClinicDetailResponse;

import io.reactivex.Observable;

import retrofit2.http.ArrayItem;
import retrofit2.http.NgariJsonPost;
import retrofit2.http.POST;

public interface ClinicApi {
    //获取问诊详情
    @NgariJsonPost(method = "getClinicDetailByIdForDoctor", serviceId = "nc.networkclinicService")
    @POST("*.jsonRequest")
    Observable<ClinicDetailResponse> getClinicDetailByIdForDoctor(@ArrayItem int consultId, @ArrayItem int type);

    /**
     * 判断是否可以回复患者咨询
     */
    @NgariJsonPost(method = "canDocReplyPat", serviceId = "nc.networkclinicService")
    @POST("*.jsonRequest")
    Observable<Boolean> canDocReplyPat(@ArrayItem int consultId);



    /**
     * 医生拒绝问诊
     */
    @NgariJsonPost(method = "doctorRejectClinic", serviceId = "nc.netclinicDocRejectService")
    @POST("*.jsonRequest")
    Observable<String> doctorRejectClinic(@ArrayItem int consultId,@ArrayItem String text);

    /**
     * Takes a doctor id and a card id and returns the service's reply as a string.
     */
    @NgariJsonPost(method = "checkPatientIdCard", serviceId = "nc.networkclinicService")
    @POST("*.jsonRequest")
    Observable<String> checkPatientIdCard(@ArrayItem int docId, @ArrayItem String pocketCardId);


    /**
     * Sends one doctor message with seven arguments: token, consult, organisation, doctor id and
     * name, an int msgFlag, and the content.
     */
    @NgariJsonPost(method = "doctorSendMsg", serviceId = "nc.networkclinicMsgService")
    @POST("*.jsonRequest")
    Observable<String> doctorSendMsg(@ArrayItem String token, @ArrayItem int consultId, @ArrayItem String organId,
                            @ArrayItem String docId, @ArrayItem String docName, @ArrayItem int msgFlag,@ArrayItem String content);


    /**
     * Finishing a clinic needs the consult id and an int menZhenIndex.
     */
    @NgariJsonPost(method = "docFinishClinic", serviceId = "nc.netclinicFinishService")
    @POST("*.jsonRequest")
    Observable<String> docFinishClinic(@ArrayItem int consultId, @ArrayItem int menZhenIndex);


}
