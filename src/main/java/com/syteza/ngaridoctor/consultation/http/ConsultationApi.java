/*
 * Declares the remote calls for consultations, their payment and refund steps, doctor and patient
 * lookup, reports, group chats and video meetings. Every method is an HTTP POST to the same
 * relative path, so the serviceId and method pair in @NgariJsonPost is what selects the server
 * operation, and every parameter carries @ArrayItem. Each call returns an RxJava Observable; some
 * results come wrapped in ResponseWraper and others as the bare type, so callers unwrap according
 * to the declared return type. Several server method names recur under different serviceIds, and
 * ids are typed int in some calls and String in others.
 */
package com.syteza.ngaridoctor.consultation.http;

import com.syteza.ngaridoctor.action.SaveMeetReport_SaveMeetReportNewAction;
import com.syteza.ngaridoctor.consultation.bean.MeetclinicType;
import com.syteza.ngaridoctor.consultation.http.model.DocDetail;
import com.syteza.ngaridoctor.consultation.http.model.PayMeetClinicAcceptRequestBean;
import com.syteza.ngaridoctor.consultation.http.model.PayMeetClinicRefuseRequestBean;
import com.syteza.ngaridoctor.consultation.http.model.RequestMeetClinicRequestBean;
import com.syteza.ngaridoctor.consultation.http.model.RequestYjMeetClinicRequestBean;
import com.syteza.ngaridoctor.consultation.http.model.SaveMeetReportNewRequestBean;
import com.syteza.ngaridoctor.consultation.http.model.TargetDoctorDTO;
import com.syteza.ngaridoctor.consultation.http.response.MeetClinicPayDetailResponse;
import com.syteza.ngaridoctor.consultation.http.response.MeetClinicRequestForResponse;
import com.syteza.ngaridoctor.consultation.http.response.MeetClinicRequestForYjResponse;
import com.syteza.ngaridoctor.consultation.http.response.MeetingIsValid;
import com.syteza.ngaridoctor.consultation.http.response.PayChannelResponse;
import com.syteza.ngaridoctor.http.model.GroupChatBean;
import com.syteza.ngaridoctor.http.response.DoctorListResponse;
import com.syteza.ngaridoctor.http.response.MeetClinicDetailResponse;
import com.syteza.ngaridoctor.http.response.MeetingIsValidResponse;
import com.syteza.ngaridoctor.http.response.ResponseWraper;
import com.syteza.ngaridoctor.http.response.VideoCallMeetingAinemoResponse;
import com.syteza.ngaridoctor.http.response_legency.DoctorFoundPatient;
import com.syteza.ngaridoctor.http.response_legency.FindReportByListResponse;

import eh.entity.base.Doctor;
import eh.entity.bus.MeetClinic;
import eh.entity.bus.MeetClinicResult;
import eh.entity.cdr.Otherdoc;
import eh.entity.mpi.Patient;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import retrofit2.http.ArrayItem;
import retrofit2.http.NgariJsonPost;
import retrofit2.http.POST;

/**
 * Primitive parameters such as int and boolean can never be null, while the boxed Integer ones
 * can; keep that in mind when a server argument is optional.
 */
public interface ConsultationApi {

    /**
     * organId and type are both plain ints and sit next to each other, so swapping them still
     * compiles.
     */
    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "mc.meetClinicService", method = "getMeetclinicTypesOrAims")
    Observable<ArrayList<MeetclinicType>> getConsultationTypes(@ArrayItem int organId, @ArrayItem int type);

    /**
     * Arguments go doctorId, organId, name, num; only name is a String, so the three ints are the
     * ones easy to misorder.
     */
    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "mc.meetClinicService", method = "findDoctorByNameLikeWithHistory")
    Observable<ArrayList<Doctor>> findDoctorsByNameWithHistory(@ArrayItem int doctorId, @ArrayItem int organId, @ArrayItem String name, @ArrayItem int num);

    /**
     * Unlike most status-changing calls here, this one emits a String rather than a Boolean.
     */
    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "mc.meetClinicService", method = "updateStatusToAccepted")
    Observable<String> markAccepted(@ArrayItem int meetClinicId);

    /**
     * Takes the targets as a list of TargetDoctorDTO, so several doctors go for one meetClinicId
     * in a single request.
     */
    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "mc.requestMeetClinic", method = "addTargetDoctorNew")
    Observable<Boolean> addTargetDoctors(@ArrayItem int meetClinicId, @ArrayItem List<TargetDoctorDTO> doctors);

    /**
     * Goes to mc.tj_saveMeetReport with an action Param1 object; saveReportAndNotify targets
     * mc.saveMeetReport with a different bean and an extra consultationId, so the two are not
     * interchangeable.
     */
    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "mc.tj_saveMeetReport", method = "saveMeetReportNew")
    Observable<String> saveMeetReport(@ArrayItem SaveMeetReport_SaveMeetReportNewAction.Param1 meetReport);

    /**
     * Shares its server method name with requestYjConsultationWithOtherDocs but goes to
     * mc.requestMeetClinic, with its own request bean list and response type; the MeetClinic and
     * Otherdoc arguments are the same types in both.
     */
    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "mc.requestMeetClinic", method = "requestMeetClinicAndCdrOtherdoc")
    Observable<MeetClinicRequestForResponse> requestConsultationWithOtherDocs(@ArrayItem MeetClinic meetClinic,
                                                                     @ArrayItem List<RequestMeetClinicRequestBean> meetClinicRequests,
                                                                     @ArrayItem List<Otherdoc> otherdocs);

    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "mc.tj_requestMeetClinic", method = "requestMeetClinicAndCdrOtherdoc")
    Observable<MeetClinicRequestForYjResponse> requestYjConsultationWithOtherDocs(@ArrayItem MeetClinic meetClinic,
                                                                         @ArrayItem List<RequestYjMeetClinicRequestBean> meetClinicRequests,
                                                                         @ArrayItem List<Otherdoc> otherdocs);

    /**
     * Here the consultation id is a String, while most other calls take it as an int; targetDoctor
     * and type are ints sitting between the two message strings.
     */
    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "mc.meetclinicMessageService", method = "doctorSendMsgWithConsultId")
    Observable<Boolean> sendDoctorMessage(@ArrayItem String consultationId, @ArrayItem String message, @ArrayItem int targetDoctor, @ArrayItem int type, @ArrayItem String messageTest);

    /**
     * Same service as endConsultationByRequest, but this one passes requestMode as an int where
     * that one passes a String.
     */
    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "mc.tj_endMeetClinic", method = "endMeetClinic")
    Observable<Boolean> endConsultation(@ArrayItem int consultationId, @ArrayItem int requestMode);

    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "mc.tj_meetClinic", method = "refuseMeetClinic")
    Observable<Boolean> refuseConsultation(@ArrayItem int meetClinicId, @ArrayItem String reason, @ArrayItem int doctorId);

    /**
     * The charge status arrives as an Integer code, not a Boolean.
     */
    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "mc.meetClinicPayService", method = "getIscharge")
    Observable<Integer> getChargeStatus(@ArrayItem int consultationId);

    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "mc.refusePayMeetClinicService", method = "acceptByTargetDoc")
    Observable<Boolean> acceptPayment(@ArrayItem PayMeetClinicAcceptRequestBean bean);

    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "mc.meetClinicPayDetailService", method = "getPayMeetClinicDetail")
    Observable<MeetClinicPayDetailResponse> getPayDetail(@ArrayItem int consultationId, @ArrayItem int requestMode, @ArrayItem int status);

    /**
     * Four ints in a fixed order: consultationId, targetDoctor, requestMode, doctorId.
     */
    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "mc.tj_meetClinicService", method = "getMeetclinicDetail")
    Observable<MeetClinicDetailResponse> getConsultationDetail(@ArrayItem int consultationId, @ArrayItem int targetDoctor, @ArrayItem int requestMode, @ArrayItem int doctorId);

    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "mc.meetClinicPayService", method = "getPayChannel")
    Observable<ArrayList<PayChannelResponse>> getPayChannels(@ArrayItem int consultationId);

    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "mc.refusePayMeetClinicService", method = "refuseChargeMeetClinic")
    Observable<Boolean> refusePayment(@ArrayItem PayMeetClinicRefuseRequestBean bean);

    /**
     * departmentId is the only boxed Integer, so it alone can be null; the order pageNo,
     * departmentId, organId, pageSize differs from queryPayCenterDoctors, which starts with
     * organId.
     */
    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "basic.queryDoctorService", method = "queryDoctorListWithPage")
    Observable<DoctorListResponse> queryDoctorList(@ArrayItem int pageNo, @ArrayItem Integer departmentId, @ArrayItem int organId, @ArrayItem int pageSize);

    /**
     * doctorId and otherDocId are both ints ahead of the DocDetail list, whereas saveImageInfos
     * puts its list first and organId last.
     */
    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "mc.tj_otherDocOriginService", method = "saveOtherDocList")
    Observable<String> saveOtherDocs(@ArrayItem int doctorId, @ArrayItem int otherDocId, @ArrayItem ArrayList<DocDetail> otherDocs);

    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "ecdr.otherdocService", method = "saveImgsInfo")
    Observable<String> saveImageInfos(@ArrayItem ArrayList<DocDetail> docDetails, @ArrayItem int organId);

    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "mc.saveMeetReport", method = "saveMeetReportAndSendMsg")
    Observable<String> saveReportAndNotify(@ArrayItem SaveMeetReportNewRequestBean requestBean, @ArrayItem int consultationId);

    /**
     * Order is organId, departmentId, pageNo, pageSize; with all ints but the nullable
     * departmentId, mixing this up with queryDoctorList's order still compiles.
     */
    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "mc.meetClinicPayCenter", method = "queryDoctorListWithPageForPayMeetClinicCenter")
    Observable<DoctorListResponse> queryPayCenterDoctors(@ArrayItem int organId, @ArrayItem Integer departmentId, @ArrayItem int pageNo, @ArrayItem int pageSize);

    /**
     * doctorId is a String here, unlike the int doctor ids of most other calls.
     */
    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "mc.cancelMeetClinic", method = "cancelPayMeetclinic")
    Observable<String> cancelPayment(@ArrayItem int consultationId, @ArrayItem String doctorId);

    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "mc.tj_meetClinicResult", method = "startMeetClinic")
    Observable<Boolean> startConsultation(@ArrayItem MeetClinicResult result);

    /**
     * fetchOrUpdatePatient and saveOrUpdatePatientForDoctor both send a Patient and emit a
     * Patient, but differ in service method and in their two trailing ints.
     */
    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "eh.patientService", method = "getOrUpdatePatient")
    Observable<Patient> fetchOrUpdatePatient(@ArrayItem Patient patient, @ArrayItem int consultationId, @ArrayItem int requestMode);

    /**
     * Group ids are Strings in this and most group-chat calls; deleteGroupChat instead passes an
     * int groupId.
     */
    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "mc.meetClinicGroupMemberService", method = "isOwner")
    Observable<Boolean> isGroupOwner(@ArrayItem String groupId, @ArrayItem int doctorId);

    /**
     * isNick is an int flag rather than a boolean, and doctorId travels as a String.
     */
    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "mc.meetClinicGroupService", method = "updateTitleAndSendMsg")
    Observable<String> updateGroupTitle(@ArrayItem String doctorName, @ArrayItem String groupId, @ArrayItem int isNick, @ArrayItem String doctorId);

    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "eh.patientService", method = "saveOrUpdatePatientInfo4Doctor")
    Observable<Patient> saveOrUpdatePatientForDoctor(@ArrayItem Patient patient, @ArrayItem int organId, @ArrayItem int doctorId);

    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "mc.meetClinicGroupMemberService", method = "findDoctorsByGroupId")
    Observable<ArrayList<Doctor>> findGroupDoctors(@ArrayItem String groupId);

    /**
     * Mixes types: a String doctorId, an int userId and a boolean sendCid.
     */
    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "mc.meetClinicGroupMemberService", method = "exitGroupChat")
    Observable<String> exitGroupChat(@ArrayItem String doctorId, @ArrayItem int userId, @ArrayItem boolean sendCid);

    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "mc.meetClinicGroupService", method = "deleteChatGroup")
    Observable<String> deleteGroupChat(@ArrayItem String ownerId, @ArrayItem int groupId);

    /**
     * removeGroupMembers and addGroupMembers share one shape: members as a single String, then an
     * Integer list named groupId, then an int ownerId.
     */
    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "mc.meetClinicGroupMemberService", method = "removeMembers")
    Observable<String> removeGroupMembers(@ArrayItem String filterMembers, @ArrayItem ArrayList<Integer> groupId, @ArrayItem int ownerId);

    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "mc.meetClinicGroupMemberService", method = "addMembersToGroup")
    Observable<String> addGroupMembers(@ArrayItem String addMembers, @ArrayItem ArrayList<Integer> groupId, @ArrayItem int ownerId);

    /**
     * interveners is a list of Integer, and group is a String.
     */
    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "mc.meetClinicGroupService", method = "creatMedicalRecordDiscussionGroup")
    Observable<GroupChatBean> createDiscussionGroup(@ArrayItem int consultationId, @ArrayItem ArrayList<Integer> interveners, @ArrayItem String group);

    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "mc.meetClinicResultService", method = "judgeExeStatus")
    Observable<Boolean> judgeExecutionStatus(@ArrayItem int meetClinicId, @ArrayItem int doctorId);

    /**
     * The list comes inside ResponseWraper, unlike findGroupDoctors, which emits its list
     * directly.
     */
    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "mc.meetClinicDiscussionService", method = "getMedicalRecordDiscussionData")
    Observable<ResponseWraper<ArrayList<GroupChatBean>>> getDiscussionData(@ArrayItem int meetMode);

    /**
     * Same server method name as checkVideoMeetingValid, but on mc.meetClinicDiscussionService,
     * keyed by a String groupId and with a different wrapped response type.
     */
    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "mc.meetClinicDiscussionService", method = "meetingIsValid")
    Observable<ResponseWraper<MeetingIsValid>> checkDiscussionMeetingValid(@ArrayItem String groupId);

    /**
     * Keyed by a String groupId; startVideoCall reaches the same method name on mc.tj_videoService
     * with an int consultationId and doctorId, and both emit VideoCallMeetingAinemoResponse.
     */
    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "mc.meetClinicDiscussionService", method = "videoCallMeetingAinemo")
    Observable<VideoCallMeetingAinemoResponse> startDiscussionVideoCall(@ArrayItem String groupId);

    /**
     * requestMode is a String here, as in finishConsultation and endConsultationByRequest, while
     * endConsultation and getPayDetail take it as an int.
     */
    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "mc.meetCenterRefundService", method = "finishMeetclinicByApplyDoctor")
    Observable<Boolean> finishConsultationByApply(@ArrayItem int consultationId, @ArrayItem String requestMode);

    /**
     * agreeToRefund needs the refund mode and the doctor, while refuseRefund takes only the
     * meetClinicId.
     */
    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "mc.meetClinicFinishService", method = "agreeToRefund")
    Observable<Boolean> agreeToRefund(@ArrayItem int meetClinicId, @ArrayItem int refundMode, @ArrayItem int doctorId);

    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "mc.meetClinicFinishService", method = "refuseToRefund")
    Observable<Boolean> refuseRefund(@ArrayItem int meetClinicId);

    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "mc.meetClinicFinishService", method = "finishMeetByReqDoctor")
    Observable<String> finishConsultation(@ArrayItem int consultationId, @ArrayItem String requestMode);

    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "mc.tj_endMeetClinic", method = "endMeetClinicByRequest")
    Observable<Boolean> endConsultationByRequest(@ArrayItem int meetMode, @ArrayItem String requestMode);

    /**
     * Two organ ints come back to back, organId then organId1, before name and num.
     */
    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "mc.meetClinicPayCenter", method = "findDoctorByNameLikeForPayMeetCenter")
    Observable<DoctorListResponse> findPayCenterDoctorsByName(@ArrayItem int organId, @ArrayItem int organId1, @ArrayItem String name, @ArrayItem int num);

    /**
     * Takes one organId and one doctorId and emits a list of Doctor.
     */
    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "mc.meetClinicRecord", method = "findExpectDocByIds")
    Observable<ArrayList<Doctor>> findExpectDoctorsByIds(@ArrayItem int organId, @ArrayItem int doctorId);

    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "mc.tj_videoService", method = "videoCallMeetingAinemo")
    Observable<VideoCallMeetingAinemoResponse> startVideoCall(@ArrayItem int consultationId, @ArrayItem int doctorId);

    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "mc.meetClinicPayService", method = "haveVideoed")
    Observable<Boolean> hasVideoed(@ArrayItem int consultationId);

    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "mc.tj_videoService", method = "meetingIsValid")
    Observable<ResponseWraper<MeetingIsValidResponse>> checkVideoMeetingValid(@ArrayItem int consultationId);

    /**
     * Same argument shape as agreeToRefund: id, refund mode, doctor id, all ints.
     */
    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "mc.meetCenterRefundService", method = "approvalRefundForCenterDoctor")
    Observable<Boolean> approveCenterRefund(@ArrayItem int consultationId, @ArrayItem int refundMode, @ArrayItem int doctorId);

    /**
     * Uses eh.meetClinicDiscussionService, whereas getDiscussionData and
     * checkDiscussionMeetingValid go to mc.meetClinicDiscussionService.
     */
    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "eh.meetClinicDiscussionService", method = "getGroupsWithOutMRD")
    Observable<ResponseWraper<ArrayList<GroupChatBean>>> getGroupsWithoutRecord(@ArrayItem int ownerId);

    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "mc.tj_meetClinic", method = "groupEnable")
    Observable<Boolean> isGroupEnabled(@ArrayItem int consultationId);

    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "mc.meetClinicGroupService", method = "getTitleByGroupId")
    Observable<String> getGroupTitle(@ArrayItem String groupId);

    /**
     * The Boolean comes inside ResponseWraper, unlike the bare Boolean results of most other
     * calls.
     */
    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "mc.meetClinicPayCenter", method = "inviteRequestDocPay")
    Observable<ResponseWraper<Boolean>> inviteRequestDocPay(@ArrayItem int organId);

    /**
     * idCard goes as a String and doctorId as an int; the matches come back as a wrapped list.
     */
    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "eh.patientService", method = "findPatientByIdcardAndDoctorId")
    Observable<ResponseWraper<ArrayList<DoctorFoundPatient>>> findPatientsByIdCard(@ArrayItem String idCard, @ArrayItem int doctorId);

    /**
     * elements is a list of Integer ids, followed by requestMode and targetDoc as ints.
     */
    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "mc.tj_meetClinicResult", method = "findReportByList")
    Observable<ArrayList<FindReportByListResponse.Param1>> findReportsByIds(@ArrayItem ArrayList<Integer> elements, @ArrayItem int requestMode, @ArrayItem int targetDoc);
}
