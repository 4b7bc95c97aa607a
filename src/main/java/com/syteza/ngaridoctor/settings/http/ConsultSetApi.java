/*
 * Declares remote calls for consultation settings, assessments, complaints and assessment messages
 * as a Retrofit interface. Every method posts to the same "*.jsonRequest" path, and its annotation
 * names the remote service id and method to call. Each argument is marked as an array item of the
 * request. Results come back as RxJava Observables, which callers subscribe to in order to receive
 * the server's answer.
 */
package com.syteza.ngaridoctor.settings.http;

import com.syteza.ngaridoctor.http.response_legency.GetComplaintDetailByEvaluationIdResponse;
import com.syteza.ngaridoctor.settings.action.AssessListAllTypeResonse;

import eh.entity.bus.AssessHisSimpleBean;
import eh.entity.bus.ConsultSet;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.ArrayItem;
import retrofit2.http.NgariJsonPost;
import retrofit2.http.POST;

public interface ConsultSetApi {

//    获取会诊设置
    @NgariJsonPost(serviceId = "eh.consultSetService", method = "getByIdForApp")
    @POST("*.jsonRequest")
    Observable<ConsultSet> getConsultSet(@ArrayItem int doctorId);

    //    保存
    @NgariJsonPost(serviceId = "eh.consultSet", method = "addOrupdateConsultSet")
    @POST("*.jsonRequest")
    Observable<String> saveConsultSet(@ArrayItem ConsultSet consultSet);

    //    getProperty
    @NgariJsonPost(serviceId = "eh.globalConfigurationRedis", method = "getProperty")
    @POST("*.jsonRequest")
    Observable<String> getProperty(@ArrayItem String param);

    /**
     * assessType is boxed and may be sent as null, unlike the primitive isComplaint, start and
     * limit, which always carry a value.
     */
    @NgariJsonPost(serviceId = "consult.consultAssessService", method = "queryAssessListAllType")
    @POST("*.jsonRequest")
    Observable<AssessListAllTypeResonse> queryAssessListAllType(@ArrayItem String doctorId,
                                                       @ArrayItem String groupId,
                                                       @ArrayItem int isComplaint,
                                                       @ArrayItem Integer assessType,
                                                       @ArrayItem String keyword,
                                                       @ArrayItem int start,
                                                       @ArrayItem int limit);

//    更新在线会诊接诊单最大数与按钮
    @NgariJsonPost(serviceId = "basic.consultSetService", method = "updateOnLineConsultNumAndBotton")
    @POST("*.jsonRequest")
    Observable<String> updateOnlineConsultNumAndButton(@ArrayItem boolean oepnStause,
                                       @ArrayItem int maxNum,
                                       @ArrayItem int trigger);

//    保存会诊设置
    @NgariJsonPost(serviceId = "eh.consultSetService", method = "addOrupdateConsultSetForNcClinic")
    @POST("*.jsonRequest")
    Observable<String> saveConsultSetForNcClinic(@ArrayItem ConsultSet consultSet);

    //    获取投诉信息
    @NgariJsonPost(serviceId = "ev.evaComplaintRecordService", method = "getComplaintDetailByEvaluationId")
    @POST("*.jsonRequest")
    Observable<GetComplaintDetailByEvaluationIdResponse> getComplaintDetailByEvaluationId(@ArrayItem String evaluationId);

    /**
     * Sends a whole ConsultSet and gets the server's answer back as a raw String, which the caller
     * must interpret.
     */
    @NgariJsonPost(serviceId = "basic.consultSetService", method = "isInThePriceInterval")
    @POST("*.jsonRequest")
    Observable<String> isInThePriceInterval(@ArrayItem ConsultSet consultSet);

    /**
     * Posts the given assessment list for one consultation id; the whole list is passed as a
     * single array item, after the id.
     */
    @NgariJsonPost(serviceId = "consult.consultMessageService", method = "sendAssessMessageFromDoctor")
    @POST("*.jsonRequest")
    Observable<String> sendAssessMessage(@ArrayItem int consultId, @ArrayItem List<AssessHisSimpleBean> assessHisSimples);

}
