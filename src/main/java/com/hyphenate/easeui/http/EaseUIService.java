/*
 * Declares the Retrofit calls this chat module makes for common phrase groups, consultation
 * messages, service packages and assessments. Every method posts to the same "*.jsonRequest" path.
 * Calls are told apart by the serviceId and method pair on their annotation, and their arguments
 * are marked @ArrayItem. Each returns an RxJava Observable, so no request goes out until a caller
 * subscribes.
 */
package com.hyphenate.easeui.http;

import com.syteza.ngaridoctor.http.model.PhraseDetail;
import com.hyphenate.easeui.model.GroupByDoctorId;

import eh.entity.bus.AssessConclusionInfo;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.http.ArrayItem;
import retrofit2.http.NgariJsonPost;
import retrofit2.http.POST;

public interface EaseUIService {


    @NgariJsonPost(serviceId = "pm.comLanGroupService", method = "findGroupByDoctorId")
    @POST("*.jsonRequest")
    Observable<GroupByDoctorId> findGroupByDoctorId(@ArrayItem String doctorId);

    /**
     * Despite the parameter name, the argument is a list of PhraseDetail objects, not a group id.
     */
    @NgariJsonPost(serviceId = "pm.comLanService", method = "sortComLan")
    @POST("*.jsonRequest")
    Observable<String> sortComLan(@ArrayItem ArrayList<PhraseDetail> groupId);

    /**
     * 添加或删除常用语分组
     */
    @NgariJsonPost(serviceId = "pm.comLanGroupService", method = "addOrDeleteComLanGroup")
    @POST("*.jsonRequest")
    Observable<String> addOrDeleteComLanGroup(@ArrayItem Map map);

    /**
     * Takes a numeric group id and returns a list of GroupByDoctorId.ListBean items rather than a
     * whole GroupByDoctorId.
     */
    @NgariJsonPost(serviceId = "pm.comLanGroupService", method = "getComLanGroupByGroupId")
    @POST("*.jsonRequest")
    Observable<List<GroupByDoctorId.ListBean>> getComLanGroupByGroupId(@ArrayItem int groupId);

    /**
     * 修改常用语分组
     */
    @NgariJsonPost(serviceId = "pm.comLanGroupService", method = "updateComLanGroup")
    @POST("*.jsonRequest")
    Observable<String> updateComLanGroup(@ArrayItem Map map);

    /**
     * 根据uuid获取对应的消息
     *
     * @param uuid
     */
    @NgariJsonPost(serviceId = "consult.consultMessageService", method = "getMessgaeContentByUUID")
    @POST("*.jsonRequest")
    Observable<String> getMessgaeContentByUUID(@ArrayItem int doctorId, @ArrayItem String uuid);


    /**
     * The Java name differs from the remote method sendServicePackMsg. One call carries several
     * patient mpiids and a single content string.
     */
    @NgariJsonPost(serviceId = "consult.consultMessageService", method = "sendServicePackMsg")
    @POST("*.jsonRequest")
    Observable<Boolean> sendServicePackage(@ArrayItem int doctorId, @ArrayItem List<String> mpiids, @ArrayItem String content);

    /**
     * Uses vad.servicePackDoctorService, unlike the consultation message calls, and sends only the
     * session id.
     */
    @NgariJsonPost(serviceId = "vad.servicePackDoctorService", method = "showServicePack")
    @POST("*.jsonRequest")
    Observable<Boolean> showServicePackage(@ArrayItem String sessionId);

    /**
     * Identifies the message the same way as getMessgaeContentByUUID: doctor id plus uuid.
     */
    @NgariJsonPost(serviceId = "consult.consultMessageService", method = "withdrawConsultMsgByUUID")
    @POST("*.jsonRequest")
    Observable<Boolean> withdrawConsultMsgByUUID(@ArrayItem int doctorId, @ArrayItem String uuid);

    //服务包评价
    @NgariJsonPost(serviceId = "consult.consultAssessService", method = "getAssessConclusionInfoBySssessHisId")
    @POST("*.jsonRequest")
    Observable<AssessConclusionInfo> getAssessConclusionInfoBySssessHisId(@ArrayItem String ybAssessHisId);
}
