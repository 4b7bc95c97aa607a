/*
 * Declares remote procedure calls for consultation settings, call-backs, common phrases, doctor
 * permissions, device tokens and video rooms, each one a Retrofit method that returns an RxJava
 * Observable. Every method posts to the same wildcard path and picks its server routine through
 * the service id and method strings in its NgariJsonPost annotation, so those strings, not the
 * URL, must match the server. All parameters are marked ArrayItem and nothing maps them by name,
 * so their order is the contract with the routine. No request is made until the returned
 * Observable is subscribed.
 */
package com.syteza.ngaridoctor.http;

import com.syteza.ngaridoctor.http.model.GroupAndPhraseBean;
import com.syteza.ngaridoctor.http.model.PhraseDetail;
import com.syteza.ngaridoctor.http.response.ConsultSomeSetBean;
import com.syteza.ngaridoctor.http.response.GroupPermissionBean;
import com.syteza.ngaridoctor.http.response.HasFilingBean;
import com.syteza.ngaridoctor.http.response.ResponseWraper;
import com.syteza.ngaridoctor.http.response.RoomModel;
import com.syteza.ngaridoctor.http.response.TxvideoTokenBean;
import com.syteza.ngaridoctor.http.response.UseridSignBean;
import com.syteza.ngaridoctor.http.response_legency.FindMembersAndDoctorResponse;

import eh.entity.base.SaveJssDeviceBean;
import eh.entity.base.SaveMemberPermissionBean;
import eh.entity.bus.ConsultSet;
import eh.entity.mpi.ResetPwdRequest;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.ArrayItem;
import retrofit2.http.NgariJsonPost;
import retrofit2.http.POST;

/**
 * 咨询相关的http接口
 */

public interface ConsultRpcApi {

    /**
     * The reply is decoded straight into an Integer with no ResponseWraper around it; meetClinicId
     * is a primitive int, so a caller passing a null Integer throws at unboxing before any request
     * is built.
     */
    @NgariJsonPost(serviceId = "mc.meetClinicPayService", method = "getPayFlag")
    @POST("*.jsonRequest")
    Observable<Integer> getPayFlag(@ArrayItem int meetClinicId);

    /**
     * Both arguments are int, so swapping organId and type still compiles but sends each value in
     * the other's slot.
     */
    @NgariJsonPost(serviceId = "eh.consultSetService", method = "checkOrganAndDoctorHasFilingByTypeAndDoctorId")
    @POST("*.jsonRequest")
    Observable<ResponseWraper<HasFilingBean>> checkOrganAndDoctorHasFilingByTypeAndDoctorId(@ArrayItem int organId, @ArrayItem int type);

    /**
     * Shares the eh.callback service with callBackPatient; all four ints are positional, so
     * callBackDoctor(a, b, t, k) sends a as callingDoctor and b as calledDoctor, and their order
     * must not change.
     */
    @NgariJsonPost(serviceId = "eh.callback", method = "callBackDoctor")
    @POST("*.jsonRequest")
    Observable<String> callBackDoctor(@ArrayItem int callingDoctor,
                             @ArrayItem int calledDoctor,
                             @ArrayItem int callType,
                             @ArrayItem int businessType);

    /**
     * DoctorRpcApi declares the same service and method with a Boolean result; this declaration
     * reads the reply as a String, and the return type chosen decides how the same response is
     * decoded.
     */
    @NgariJsonPost(serviceId = "eh.configurationCenterUtils", method = "getConfiguration")
    @POST("*.jsonRequest")
    Observable<String> getConfiguration(@ArrayItem int organId,
                               @ArrayItem String method);

    @NgariJsonPost(serviceId = "pm.followChatService", method = "sendFollowMsg")
    @POST("*.jsonRequest")
    Observable<Boolean> sendFollowMsg(@ArrayItem int doctorId,
                               @ArrayItem String method,
                                @ArrayItem int businessId);

    @NgariJsonPost(serviceId = "eh.callback", method = "callBackPatient")
    @POST("*.jsonRequest")
    Observable<String> callBackPatient(@ArrayItem int organId, @ArrayItem String mpiId, @ArrayItem int callBackType, @ArrayItem int businessId);

    /**
     * Sends a whole PhraseDetail as the single array item; getComLanGroupByGroupId returns a list
     * of the same type, so a phrase taken from that list can be passed here.
     */
    @NgariJsonPost(serviceId = "pm.comLanService", method = "logicDeleteCommonLan")
    @POST("*.jsonRequest")
    Observable<String> logicDeleteCommonLan(@ArrayItem PhraseDetail bean);

    @NgariJsonPost(serviceId = "eh.jssDeviceService", method = "saveJssDevice")
    @POST("*.jsonRequest")
    Observable<String> saveJssDevice(@ArrayItem SaveJssDeviceBean bean);

    @NgariJsonPost(serviceId = "pm.doctorPermissionService", method = "updateDoctorPermission")
    @POST("*.jsonRequest")
    Observable<ResponseWraper<GroupPermissionBean>> updateDoctorPermission(@ArrayItem SaveMemberPermissionBean saveMemberPermissionBean);

    /**
     * ResponseWraper is used as a raw type here, so its payload has no static type and callers get
     * no compile-time check on it.
     */
    @NgariJsonPost(serviceId = "eh.changePwdService", method = "changeDoctorPwd")
    @POST("*.jsonRequest")
    Observable<ResponseWraper> changeDoctorPwd(@ArrayItem ResetPwdRequest bean);

    /**
     * loginId and type are boxed, so unlike the int parameters elsewhere they can be passed as
     * null without an unboxing failure at the call site.
     */
    @NgariJsonPost(serviceId = "eh.hwTokenService", method = "saveOrUpdateHwToken")
    @POST("*.jsonRequest")
    Observable<ResponseWraper<Boolean>> saveOrUpdateHwToken(@ArrayItem Integer loginId, @ArrayItem String token, @ArrayItem Byte type);


    @NgariJsonPost(serviceId = "mi.webRtcSignService", method = "userIdSgin")
    @POST("*.jsonRequest")
    Observable<UseridSignBean> userIdSgin(@ArrayItem String mpiId);

    @NgariJsonPost(serviceId = "mi.patientService", method = "getPatientTokenByMpiIds")
    @POST("*.jsonRequest")
    Observable<TxvideoTokenBean> getPatientTokenByMpiIds(@ArrayItem String mpiId1List,@ArrayItem int organId);

    @NgariJsonPost(serviceId = "eh.meetClinicFeeService", method = "getUrlByMeetclinicId")
    @POST("*.jsonRequest")
    Observable<ResponseWraper<String> > getUrlByMeetclinicId(@ArrayItem String mpiId1List, @ArrayItem String mpiId, @ArrayItem double fee, @ArrayItem String bizType);

    @NgariJsonPost(serviceId = "mi.webRtcSignService", method = "roomIdIns")
    @POST("*.jsonRequest")
    Observable<RoomModel> roomIdIns(@ArrayItem String roomId, @ArrayItem String userId1, @ArrayItem String bizType);

    @NgariJsonPost(serviceId = "consult.consultOPService", method = "getVideoConsultButtonShowFlag")
    @POST("*.jsonRequest")
    Observable<Boolean> getVideoConsultButtonShowFlag(@ArrayItem int organId);

    @NgariJsonPost(serviceId = "mc.cloudClinicCenterService", method = "isCloudClinicCenter")
    @POST("*.jsonRequest")
    Observable<Boolean> isCloudClinicCenter(@ArrayItem int organId, @ArrayItem int doctorId);

    @NgariJsonPost(serviceId = "pm.comLanGroupService", method = "findGroupByDoctorId")
    @POST("*.jsonRequest")
    Observable<GroupAndPhraseBean> findGroupByDoctorId(@ArrayItem String doctorId);

    @NgariJsonPost(serviceId = "consult.consultMessageService", method = "doctorRequestVideoConsult")
    @POST("*.jsonRequest")
    Observable<Boolean> doctorRequestVideoConsult(@ArrayItem int consultId);

    /**
     * Decoded straight into the nested FindMembersAndDoctorBody type, not into its enclosing
     * response class.
     */
    @NgariJsonPost(serviceId = "eh.doctorGroup", method = "getDoctorGroupAndDoctorAndTotalByDoctorId")
    @POST("*.jsonRequest")
    Observable<FindMembersAndDoctorResponse.FindMembersAndDoctorBody> getDoctorGroupAndDoctorAndTotalByDoctorId(@ArrayItem int doctorId, @ArrayItem int groupId);

    @NgariJsonPost(serviceId = "pm.followThirdService", method = "doctorCallthird")
    @POST("*.jsonRequest")
    Observable<String> doctorCallthird(@ArrayItem String doctorId);

    @NgariJsonPost(serviceId = "eh.consultSetService", method = "findDoctorSomeConsultSet")
    @POST("*.jsonRequest")
    Observable<ResponseWraper<ConsultSomeSetBean>> findDoctorSomeConsultSet(@ArrayItem int consultId);

    @NgariJsonPost(serviceId = "pm.doctorPermissionService", method = "getDoctorPermission")
    @POST("*.jsonRequest")
    Observable<ResponseWraper<GroupPermissionBean>> getDoctorPermission(@ArrayItem int doctorId,@ArrayItem int groupid);

    @NgariJsonPost(serviceId = "eh.jssDeviceService", method = "getDeviceIdByUrt")
    @POST("*.jsonRequest")
    Observable<String> getDeviceIdByUrt(@ArrayItem String urt);

    @NgariJsonPost(serviceId = "pm.comLanGroupService", method = "getComLanGroupByGroupId")
    @POST("*.jsonRequest")
    Observable<List<PhraseDetail>> getComLanGroupByGroupId(@ArrayItem int groupId);

    /**
     * The reply maps directly onto the shared ConsultSet entity with no ResponseWraper around it.
     */
    @NgariJsonPost(serviceId = "basic.consultSetService", method = "getBeanByDoctorId")
    @POST("*.jsonRequest")
    Observable<ConsultSet> getBeanByDoctorId(@ArrayItem int organId);

}
