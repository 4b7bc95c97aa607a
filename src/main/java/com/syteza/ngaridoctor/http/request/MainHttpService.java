/*
 * Declares the Retrofit endpoints this app calls on one backend. Every method POSTs to the
 * relative path "*.jsonRequest" and returns an RxJava Observable of the decoded result. Most
 * methods name the remote service and method through NgariJsonPost attributes and pass their
 * arguments as ArrayItem parameters. The scratchable calls instead set X-Service-Id and
 * X-Service-Method through static Headers, and two of them take a ready-built RequestBody.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.model.ActionItem;
import com.syteza.ngaridoctor.http.model.GetDoctorGroupAndDoctorByDoctorIdResp;
import com.syteza.ngaridoctor.http.model.GroupChatBean;
import com.syteza.ngaridoctor.http.model.UpdateInfoResp;
import com.syteza.ngaridoctor.http.response.PendingTaskList;
import com.syteza.ngaridoctor.http.response.ResponseWraper;

import eh.entity.base.Doctor;
import eh.entity.base.Organ;
import eh.entity.base.UserNotifyConfigDTO;
import eh.entity.bus.ClinicDetailResponse;
import eh.entity.bus.ConsultSetSetting;
import eh.entity.bus.MobileCheckResponse;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.http.ArrayItem;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.NgariJsonPost;
import retrofit2.http.POST;

public interface MainHttpService {

    /**
     * The two int arguments carry no names of their own, so the caller must keep doctorId before
     * organId exactly as declared.
     */
    @NgariJsonPost(serviceId = "eh.doctorGroup", method = "getDoctorGroupAndDoctorByDoctorId")
    @POST("*.jsonRequest")
    Observable<ArrayList<GetDoctorGroupAndDoctorByDoctorIdResp>> getDoctorGroupAndDoctorByDoctorId(@ArrayItem int doctorId, @ArrayItem int organId);

    /**
     * A username plus a map from String keys to Integer values; the server's reply comes back as a
     * raw String.
     */
    @NgariJsonPost(serviceId = "opbase.doctorGroupOpService", method = "manageDoctorGroups")
    @POST("*.jsonRequest")
    Observable<String> manageDoctorGroups(@ArrayItem String username, @ArrayItem HashMap<String, Integer> kvp);


    /**
     * The service and method travel as fixed headers, not as NgariJsonPost attributes, while the
     * list itself is still passed as an ArrayItem.
     */
    @POST("*.jsonRequest")
    @Headers({"X-Service-Id:eh.scratchableService", "X-Service-Method:saveScratchableSelf"})
    Observable<ArrayList<ActionItem>> saveScratchableSelf(@ArrayItem ArrayList<ActionItem> ar);

    /**
     * A RequestBody is sent by Retrofit without any converter, so the caller must build the
     * complete payload and its media type.
     */
    @POST("*.jsonRequest")
    @Headers({"X-Service-Id:eh.scratchableService", "X-Service-Method:getScratchableOfDoctorSelf"})
    Observable<ArrayList<ActionItem>> getScratchableOfDoctorSelf(@Body RequestBody body);

    /**
     * This differs from getScratchableOfDoctorSelf only in the X-Service-Method header, and it
     * also takes a prebuilt body.
     */
    @POST("*.jsonRequest")
    @Headers({"X-Service-Id:eh.scratchableService", "X-Service-Method:getScratchableOfDoctor"})
    Observable<ArrayList<ActionItem>> getScratchableOfDoctor(@Body RequestBody body);

    /**
     * Java ignores the order of annotation attributes, so listing method before serviceId changes
     * nothing.
     */
    @NgariJsonPost(method = "checkVersion", serviceId = "eh.versionControlEx")
    @POST("*.jsonRequest")
    Observable<UpdateInfoResp> checkVersion(@ArrayItem int osType
            , @ArrayItem int versionCode
            , @ArrayItem int versionType);

    /**
     * Both arguments are ints, so the compiler cannot catch organid and organ_id being swapped at
     * a call site.
     */
    @NgariJsonPost(method = "getMobileCheckByOrganIdAndDoctorId", serviceId = "eh.unLoginSevice")
    @POST("*.jsonRequest")
    Observable<MobileCheckResponse> getMobileCheckByOrganIdAndDoctorId(@ArrayItem int organid, @ArrayItem int organ_id);

    @NgariJsonPost(method = "getClinicDetailByIdForDoctor", serviceId = "nc.networkclinicService")
    @POST("*.jsonRequest")
    Observable<ClinicDetailResponse> getClinicDetailByIdForDoctor(@ArrayItem int clinicId, @ArrayItem int doctorId);

    @NgariJsonPost(method = "getDynamicLinkByKey", serviceId = "eh.queryOrganService")
    @POST("*.jsonRequest")
    Observable<String> getDynamicLinkByKey(@ArrayItem String paramKey1, @ArrayItem String paramKey2);

    @NgariJsonPost(method = "getByDoctorIdInUnLogin", serviceId = "eh.unLoginSevice")
    @POST("*.jsonRequest")
    Observable<Doctor> getByDoctorIdInUnLogin(@ArrayItem int doctorId);

    @NgariJsonPost(method = "getDoctorNewEvaluationStatus", serviceId = "ev.evaluationCollectService")
    @POST("*.jsonRequest")
    Observable<Integer> getDoctorNewEvaluationStatus(@ArrayItem String doctorId);


    /**
     * setStatus, getUserNotifyConfig and saveOrUpdate all target basic.userNotifyConfigService,
     * and each returns a UserNotifyConfigDTO. setStatus takes the status as a String.
     */
    @NgariJsonPost(method = "setStatus", serviceId = "basic.userNotifyConfigService")
    @POST("*.jsonRequest")
    Observable<UserNotifyConfigDTO> setStatus(@ArrayItem String userchlidName, @ArrayItem String switchType,
                                     @ArrayItem String statusStr);

    @NgariJsonPost(method = "getUserNotifyConfig", serviceId = "basic.userNotifyConfigService")
    @POST("*.jsonRequest")
    Observable<UserNotifyConfigDTO> getUserNotifyConfig(@ArrayItem String userchlidName, @ArrayItem String switchType);

    /**
     * Unlike setStatus, this call sends the whole DTO as its single argument.
     */
    @NgariJsonPost(method = "saveOrUpdate", serviceId = "basic.userNotifyConfigService")
    @POST("*.jsonRequest")
    Observable<UserNotifyConfigDTO> saveOrUpdate(@ArrayItem UserNotifyConfigDTO req);


    @NgariJsonPost(method = "findByAddrAreaAndShortNameLike", serviceId = "eh.unLoginSevice")
    @POST("*.jsonRequest")
    Observable<ArrayList<Organ>> findByAddrAreaAndShortNameLike(@ArrayItem String addrArea, @ArrayItem String shortName);

    @NgariJsonPost(method = "hasDel", serviceId = "pm.followPlanTriggerService")
    @POST("*.jsonRequest")
    Observable<Boolean> hasDel(@ArrayItem String doctorId);

    @NgariJsonPost(method = "getUncheckRecipeFlag", serviceId = "eh.recipeCheckService")
    @POST("*.jsonRequest")
    Observable<Boolean> getUncheckRecipeFlag(@ArrayItem String doctorId);

    /**
     * The argument is an org.json JSONObject rather than a typed model.
     */
    @NgariJsonPost(method = "checkOtherAccount", serviceId = "basic.changeUserMobileService")
    @POST("*.jsonRequest")
    Observable<String> checkOtherAccount(@ArrayItem JSONObject jsonObject);

    @NgariJsonPost(method = "getIscharge", serviceId = "mc.meetClinicPayService")
    @POST("*.jsonRequest")
    Observable<Integer> getIsCharge(@ArrayItem int meetClinicId);

    /**
     * The list of GroupChatBean is nested inside ResponseWraper, so callers unwrap it before
     * reading the groups.
     */
    @NgariJsonPost(method = "getMedicalRecordDiscussionData", serviceId = "eh.meetClinicDiscussionService")
    @POST("*.jsonRequest")
    Observable<ResponseWraper<ArrayList<GroupChatBean>>> getMedicalRecordDiscussionData(@ArrayItem int consultId);

    /**
     * This has the same wrapped result type as getMedicalRecordDiscussionData, but it is keyed by
     * doctorId instead of consultId.
     */
    @NgariJsonPost(method = "getGroupsWithOutMRD", serviceId = "eh.meetClinicDiscussionService")
    @POST("*.jsonRequest")
    Observable<ResponseWraper<ArrayList<GroupChatBean>>> getGroupsWithOutMRD(@ArrayItem int doctorId);

    @NgariJsonPost(method = "isCloudClinicCenter", serviceId = "mc.cloudClinicCenterService")
    @POST("*.jsonRequest")
    Observable<Boolean> isCloudClinicCenter(@ArrayItem int doctorId, @ArrayItem int type);

    @POST("*.jsonRequest")
    @NgariJsonPost(method = "sendVcodeForDLogin", serviceId = "eh.doctorAppLoginService")
    Observable<String> sendVcodeForDLogin(@ArrayItem String mobile);

    @POST("*.jsonRequest")
    @NgariJsonPost(method = "getNumInfoOfConsultSet", serviceId = "eh.consultSetService")
    Observable<ConsultSetSetting> getNumInfoOfConsultSet(@ArrayItem String param);

    @POST("*.jsonRequest")
    @NgariJsonPost(method = "getOrganizeCodeByOrganId", serviceId = "basic.organService")
    Observable<String> getOrganizeCodeByOrganId(@ArrayItem int organId);

    @POST("*.jsonRequest")
    @NgariJsonPost(method = "checkValidateCodeForDoctorRegister", serviceId = "eh.doctorAppRegisterService")
    Observable<Boolean> checkValidateCodeForDoctorRegister(@ArrayItem String mobile, @ArrayItem String vcString);

    @POST("*.jsonRequest")
    @NgariJsonPost(method = "registeredDoctorAccount", serviceId = "eh.doctorAppRegisterService")
    Observable<Doctor> registeredDoctorAccount(@ArrayItem String mobile, @ArrayItem String vcString, @ArrayItem String doctorName);

    @POST("*.jsonRequest")
    @NgariJsonPost(method = "queryConfig", serviceId = "eh.appConfigService")
    Observable<String> queryConfig(@ArrayItem String paramText1, @ArrayItem String paramText2);

    @POST("*.jsonRequest")
    @NgariJsonPost(method = "sendVcodeForChangeDoctorMobile", serviceId = "eh.remoteValidateCodeService")
    Observable<String> sendVcodeForChangeDoctorMobile(@ArrayItem String paramText1);

    @POST("*.jsonRequest")
    @NgariJsonPost(method = "changeMobileForDoctorUser", serviceId = "basic.changeUserMobileService")
    Observable<String> changeMobileForDoctorUser(@ArrayItem String paramText1, @ArrayItem String paramText2);

    /**
     * start and limit select one page of pending tasks of the given type.
     */
    @POST("*.jsonRequest")
    @NgariJsonPost(method = "findPendingTaskAsc", serviceId = "eh.pendingTaskService")
    Observable<PendingTaskList> findPendingTaskAsc(@ArrayItem String type, @ArrayItem int start, @ArrayItem int limit);

    @POST("*.jsonRequest")
    @NgariJsonPost(method = "findAuditNoPassReason", serviceId = "basic.auditDoctorLogService")
    Observable<String> findAuditNoPassReason(@ArrayItem int doctordId);

    /**
     * This is paged like findPendingTaskAsc and adds an int mask; the result comes back as an
     * undecoded String.
     */
    @POST("*.jsonRequest")
    @NgariJsonPost(method = "findMassListWithPage", serviceId = "eh.massRoot")
    Observable<String> findMassListWithPage(@ArrayItem String doctorID, @ArrayItem int start, @ArrayItem int limit, @ArrayItem int mask);

    /**
     * repeatSendMassMsg and findSendInfoByRootId both take the same MassMsgID string, and both
     * return raw Strings.
     */
    @POST("*.jsonRequest")
    @NgariJsonPost(method = "repeatSendMassMsg", serviceId = "eh.massRoot")
    Observable<String> repeatSendMassMsg(@ArrayItem String MassMsgID, @ArrayItem String groupID);

    @POST("*.jsonRequest")
    @NgariJsonPost(method = "findSendInfoByRootId", serviceId = "eh.massRoot")
    Observable<String> findSendInfoByRootId(@ArrayItem String MassMsgID);
}
