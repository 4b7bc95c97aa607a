/*
 * Declares the remote calls the patient module makes for patient lists, doctor labels and label
 * groups, follow-up plans and chats, health indicators, advice history, thumbs-up, medals and
 * rankings. Every method uses the same POST path, "*.jsonRequest", and a NgariJsonPost annotation
 * that names a serviceId and a method, so a single endpoint carries all of these calls and the
 * annotation selects the server operation. Every argument is marked @ArrayItem, which makes its
 * position and type in the declaration what fixes its meaning, whatever its name. Each call
 * returns an RxJava Observable of the response type that the caller subscribes to.
 */
package com.syteza.ngaridoctor.patient.http;

import com.syteza.ngaridoctor.http.model.FindConcernPatientBean;
import com.syteza.ngaridoctor.http.model.VisitFormBean;
import com.syteza.ngaridoctor.http.response.FollowFindPlanListByMpidResponse;
import com.syteza.ngaridoctor.http.response.PatientIndicatorAndPlanResponse;
import com.syteza.ngaridoctor.http.response.PatientIndicatorResponse;
import com.syteza.ngaridoctor.http.response.PatientListResponse;
import com.syteza.ngaridoctor.http.response.ResponseWraper;
import com.syteza.ngaridoctor.patient.http.model.DoctorLabel;
import com.syteza.ngaridoctor.patient.http.request.AddFollowupRequest;
import com.syteza.ngaridoctor.patient.http.request.CancelSignRecordVO;
import com.syteza.ngaridoctor.patient.http.request.QueryDoctortheme;
import com.syteza.ngaridoctor.patient.http.request.RankFeedbackRequest;
import com.syteza.ngaridoctor.patient.http.request.RankingQueryVO;
import com.syteza.ngaridoctor.patient.http.response.BlessCardList;
import com.syteza.ngaridoctor.patient.http.response.ChatMemberResponse;
import com.syteza.ngaridoctor.patient.http.response.DoctorTheme;
import com.syteza.ngaridoctor.patient.http.response.Feedback;
import com.syteza.ngaridoctor.patient.http.response.FindByDoctorIdResponse;
import com.syteza.ngaridoctor.patient.http.response.FollowChatTrigger;
import com.syteza.ngaridoctor.patient.http.response.FollowChatTriggerListInfo;
import com.syteza.ngaridoctor.patient.http.response.QueryHistoryAnswerResponse;
import com.syteza.ngaridoctor.patient.http.response.QueryTodayManagementResponse;
import com.syteza.ngaridoctor.patient.http.response.RankMessageResponse;
import com.syteza.ngaridoctor.patient.http.response.Rankbasics;
import com.syteza.ngaridoctor.patient.http.response.RankingInfo;
import com.syteza.ngaridoctor.patient.http.response.RankingMedal;
import com.syteza.ngaridoctor.patient.http.response.ResultWrapper;
import com.syteza.ngaridoctor.patient.http.response.SearchPatientTagnameResponse;

import eh.entity.base.DatePatient;
import eh.entity.base.Doctor;
import eh.entity.bus.Advice;
import eh.entity.mpi.AllSelectNeedUpBean;
import eh.entity.mpi.FeedBackHistory;
import eh.entity.mpi.FeedBackHistoryResponse;
import eh.entity.mpi.FollowupFormChanged;
import eh.entity.mpi.LabelGroup;
import eh.entity.mpi.ModelMap;
import eh.entity.mpi.PatientIndicator;
import eh.entity.mpi.PatientIndicatorAdd;
import eh.entity.mpi.Plantreatment;
import eh.entity.mpi.TeamInfo;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.http.ArrayItem;
import retrofit2.http.NgariJsonPost;
import retrofit2.http.POST;

/**
 * The remote operation is named by the annotation's serviceId and method strings, not by the Java
 * method name, so renaming a method here leaves the request unchanged, while editing either string
 * changes which operation is hit.
 */
public interface PatientHttpApi {

    /**
     * This is the only call here that targets mc.doctorInvoiceService; it takes one String and
     * then three ints, in that order.
     */
    @NgariJsonPost(method = "getPatientList", serviceId = "mc.doctorInvoiceService")
    @POST("*.jsonRequest")
    Observable<PatientListResponse> getPatientList(@ArrayItem String param1, @ArrayItem int param2, @ArrayItem int param3, @ArrayItem int param4);

    @NgariJsonPost(method = "findLabelByDoctorId", serviceId = "pm.doctorLabelService")
    @POST("*.jsonRequest")
    Observable<ArrayList<String>> findLabelByDoctorId(@ArrayItem String param1);


    @NgariJsonPost(method = "visitAssessEntrance", serviceId = "pm.healthAssessService")
    @POST("*.jsonRequest")
    Observable<VisitFormBean> visitAssessEntrance(@ArrayItem int param1);


    @NgariJsonPost(method = "findAllPlanListWithName", serviceId = "pm.followQueryService")
    @POST("*.jsonRequest")
    Observable<FollowFindPlanListByMpidResponse> findAllPlanListWithName(@ArrayItem String param1, @ArrayItem int param2);


    /**
     * Returns a bare String rather than a model type, so any structure in the reply is left for
     * the caller to interpret.
     */
    @NgariJsonPost(method = "queryDeleted", serviceId = "pm.healthAssessService")
    @POST("*.jsonRequest")
    Observable<String> queryDeleted(@ArrayItem String param1, @ArrayItem String param2);

    /**
     * The pm.relationLabel calls share a leading boolean, String and int. This one follows them
     * with two string lists.
     */
    @NgariJsonPost(method = "batchSaveLabelFullSupport", serviceId = "pm.relationLabel")
    @POST("*.jsonRequest")
    Observable<String> batchSaveLabelFullSupport(@ArrayItem boolean param1, @ArrayItem String param2, @ArrayItem int param3, @ArrayItem List<String> param4, @ArrayItem List<String> param5);

    /**
     * Has the same leading boolean, String and int as the other label batch calls, followed by a
     * String, two string lists and an integer list. The integer list is the extra argument that
     * separates it from batchSaveLabelFullSupportMore.
     */
    @NgariJsonPost(method = "batchUpdateLabel", serviceId = "pm.relationLabel")
    @POST("*.jsonRequest")
    Observable<String> batchUpdateLabel(@ArrayItem boolean param1, @ArrayItem String param2, @ArrayItem int param3, @ArrayItem String param4, @ArrayItem List<String> param5, @ArrayItem List<String> param6, @ArrayItem List<Integer> param7);


    @NgariJsonPost(method = "batchSaveLabelFullSupportMore", serviceId = "pm.relationLabel")
    @POST("*.jsonRequest")
    Observable<String> batchSaveLabelFullSupportMore(@ArrayItem boolean param1, @ArrayItem String param2, @ArrayItem int param3, @ArrayItem String param4, @ArrayItem List<String> param5, @ArrayItem List<String> param6);

    /**
     * Takes the same leading four arguments as batchSaveLabelFullSupportMore but ends with an
     * integer list, and it returns a list of strings instead of a status string.
     */
    @NgariJsonPost(method = "querySameLabel", serviceId = "pm.relationLabel")
    @POST("*.jsonRequest")
    Observable<ArrayList<String>> querySameLabel(@ArrayItem boolean param1, @ArrayItem String param2, @ArrayItem int param3, @ArrayItem String param4, @ArrayItem List<Integer> param5);


    @NgariJsonPost(method = "getPatientAndLabel", serviceId = "pm.doctorLabelService")
    @POST("*.jsonRequest")
    Observable<SearchPatientTagnameResponse> getPatientAndLabel(@ArrayItem String param1, @ArrayItem String param2, @ArrayItem int param3, @ArrayItem int param4, @ArrayItem int param5);

    /**
     * Unlike the other label batch calls, this one has no leading boolean or int; its last
     * argument is a list of AllSelectNeedUpBean objects.
     */
    @NgariJsonPost(method = "batchSaveLabelFullSupportMoreAll", serviceId = "pm.relationLabel")
    @POST("*.jsonRequest")
    Observable<String> batchSaveLabelFullSupportMoreAll(@ArrayItem String param1, @ArrayItem List<String> param2, @ArrayItem List<AllSelectNeedUpBean> param3);

    @NgariJsonPost(method = "deleteLabelGroup", serviceId = "pm.doctorLabelService")
    @POST("*.jsonRequest")
    Observable<String> deleteLabelGroup(@ArrayItem String param1);

    @NgariJsonPost(method = "updateName", serviceId = "pm.doctorLabelService")
    @POST("*.jsonRequest")
    Observable<String> updateName(@ArrayItem String param1, @ArrayItem String param2);

    @NgariJsonPost(method = "createLabelGroup", serviceId = "pm.doctorLabelService")
    @POST("*.jsonRequest")
    Observable<String> createLabelGroup(@ArrayItem DoctorLabel param1);


    /**
     * queryLabelGroup and queryLabelGroupForTeam have identical signatures and return types, so
     * swapping one for the other compiles silently but calls a different server method.
     */
    @NgariJsonPost(method = "queryLabelGroup", serviceId = "pm.doctorLabelService")
    @POST("*.jsonRequest")
    Observable<LabelGroup> queryLabelGroup(@ArrayItem int param1);


    @NgariJsonPost(method = "queryLabelGroupForTeam", serviceId = "pm.doctorLabelService")
    @POST("*.jsonRequest")
    Observable<LabelGroup> queryLabelGroupForTeam(@ArrayItem int param1);


    /**
     * Returns the same LabelGroup type as the label-group queries but goes to pm.relationDoctor,
     * with a String followed by three ints.
     */
    @NgariJsonPost(method = "getLabelListForPatient", serviceId = "pm.relationDoctor")
    @POST("*.jsonRequest")
    Observable<LabelGroup> getLabelListForPatient(@ArrayItem String param1, @ArrayItem int param2, @ArrayItem int param3, @ArrayItem int param4);


    @NgariJsonPost(method = "queryHistoryAnswer", serviceId = "pm.abnormalPlanService")
    @POST("*.jsonRequest")
    Observable<QueryHistoryAnswerResponse> queryHistoryAnswer(@ArrayItem int param1, @ArrayItem String param2);

    /**
     * Sends an untyped Map as a single item, so the compiler cannot check its keys or values;
     * deleteAnswerInfoForApp and saveFollowPhoneChat both work this way.
     */
    @NgariJsonPost(method = "deleteAnswerInfoForApp", serviceId = "hs.platformService")
    @POST("*.jsonRequest")
    Observable<Boolean> deleteAnswerInfoForApp(@ArrayItem Map params);

    @NgariJsonPost(method = "saveFollowPhoneChat", serviceId = "pm.followChatService")
    @POST("*.jsonRequest")
    Observable<Boolean> saveFollowPhoneChat(@ArrayItem Map params);

    @NgariJsonPost(method = "getPdfOssId", serviceId = "ts.htmlToPdfService")
    @POST("*.jsonRequest")
    Observable<String> getPdfOssId(@ArrayItem int param1);


    /**
     * doctorWriteSaveIndicator and doctorWriteSaveIndicatorPlan share a service and return a
     * String, and they differ only in payload type: PatientIndicatorAdd versus Plantreatment.
     */
    @NgariJsonPost(method = "doctorWriteSaveIndicator", serviceId = "pm.healthIndicatorService")
    @POST("*.jsonRequest")
    Observable<String> doctorWriteSaveIndicator(@ArrayItem PatientIndicatorAdd param1);


    @NgariJsonPost(method = "doctorWriteSaveIndicatorPlan", serviceId = "pm.healthIndicatorService")
    @POST("*.jsonRequest")
    Observable<String> doctorWriteSaveIndicatorPlan(@ArrayItem Plantreatment param1);


    @NgariJsonPost(method = "findIndicatorNameList", serviceId = "pm.healthIndicatorService")
    @POST("*.jsonRequest")
    Observable<ArrayList<PatientIndicator>> findIndicatorNameList(@ArrayItem String param1);

    /**
     * Six positional arguments alternate between int and String (int, String, int, String, String,
     * String), so swapping any two of the last three strings still compiles.
     */
    @NgariJsonPost(method = "findSpePatientIndicatorsAndPlan", serviceId = "pm.healthIndicatorService")
    @POST("*.jsonRequest")
    Observable<PatientIndicatorAndPlanResponse> findSpePatientIndicatorsAndPlan(@ArrayItem int param1, @ArrayItem String param2, @ArrayItem int param3, @ArrayItem String param4, @ArrayItem String param5, @ArrayItem String param6);


    @NgariJsonPost(method = "findDoctorGroupByDoctorId", serviceId = "basic.doctorGroupService")
    @POST("*.jsonRequest")
    Observable<ArrayList<TeamInfo>> findDoctorGroupByDoctorId(@ArrayItem String param1);

    /**
     * Two Strings, two ints, then a String; like the call above, the order is enforced only where
     * the types differ.
     */
    @NgariJsonPost(method = "findNewPatientIndicatorsWithRedDotDoc", serviceId = "pm.healthIndicatorService")
    @POST("*.jsonRequest")
    Observable<ArrayList<PatientIndicatorResponse>> findNewPatientIndicatorsWithRedDotDoc(@ArrayItem String param1, @ArrayItem String param2, @ArrayItem int param3, @ArrayItem int param4, @ArrayItem String param5);

    //删除指标计划
    @NgariJsonPost(method = "deleteIndicatorPlan", serviceId = "pm.healthIndicatorService")
    @POST("*.jsonRequest")
    Observable<String> deleteIndicatorPlan(@ArrayItem String param1);

    /**
     * The String list comes first, ahead of the boolean and int, and the reply is decoded as a
     * Boolean rather than a String.
     */
    @NgariJsonPost(method = "deleteAbnormalPlan", serviceId = "pm.abnormalPlanService")
    @POST("*.jsonRequest")
    Observable<Boolean> deleteAbnormalPlan(@ArrayItem ArrayList<String> s, @ArrayItem boolean param1, @ArrayItem int param2);

    @NgariJsonPost(method = "addAllFollowPlanExt", serviceId = "pm.followAddService")
    @POST("*.jsonRequest")
    Observable<Boolean> addAllFollowPlanExt(@ArrayItem AddFollowupRequest request);


    /**
     * All four arguments are ints, so the compiler cannot catch a transposed pair.
     */
    @NgariJsonPost(method = "findPossibleKnowPatient", serviceId = "eh.patientService")
    @POST("*.jsonRequest")
    Observable<FindConcernPatientBean> findPossibleKnowPatient(@ArrayItem int param1, @ArrayItem int param2, @ArrayItem int param3, @ArrayItem int param4);


    @NgariJsonPost(method = "addRelationDoctorToPatient", serviceId = "pm.remoteRelationDoctorService")
    @POST("*.jsonRequest")
    Observable<String> addRelationDoctorToPatient(@ArrayItem int param1, @ArrayItem String param2);

    @NgariJsonPost(method = "findModuleInfoById", serviceId = "pm.followQueryService")
    @POST("*.jsonRequest")
    Observable<ModelMap> findModuleInfoById(@ArrayItem int moduleId);

    /**
     * Both arguments are Strings, with mpiId before labelId, so reversing them compiles but sends
     * the ids in the wrong positions.
     */
    @NgariJsonPost(method = "deleteRelationLabelById", serviceId = "pm.relationLabel")
    @POST("*.jsonRequest")
    Observable<String> deleteRelationLabelById(@ArrayItem String mpiId, @ArrayItem String labelId);

    /**
     * Takes three Strings and then three ints. startTime, endTime and endTime1 are told apart only
     * by position, as are type, i and type1.
     */
    @NgariJsonPost(method = "queryBySpecifyTime", serviceId = "pm.abnormalPlanService")
    @POST("*.jsonRequest")
    Observable<FollowupFormChanged> queryBySpecifyTime(@ArrayItem String startTime
            , @ArrayItem String endTime, @ArrayItem String endTime1, @ArrayItem int type, @ArrayItem int i, @ArrayItem int type1);

    @NgariJsonPost(method = "getTypeCount", serviceId = "pm.followQueryService")
    @POST("*.jsonRequest")
    Observable<String> getTypeCount(@ArrayItem String mpiId, @ArrayItem String doctorId);

    @NgariJsonPost(method = "findMyScheduleWithMonth", serviceId = "pm.followQueryService")
    @POST("*.jsonRequest")
    Observable<ArrayList<String>> findMyScheduleWithMonth(@ArrayItem String doctorId, @ArrayItem String date);

    @NgariJsonPost(method = "findDoctorInfoByGroupFlag", serviceId = "eh.doctorGroup")
    @POST("*.jsonRequest")
    Observable<ArrayList<Doctor>> findDoctorInfoByGroupFlag(@ArrayItem int type1, @ArrayItem int type);


    @NgariJsonPost(method = "queryModuleList", serviceId = "pm.followQueryService")
    @POST("*.jsonRequest")
    Observable<ArrayList<Integer>> queryModuleList(@ArrayItem String mpiId, @ArrayItem String doctorId, @ArrayItem int moduleId);

    /**
     * Only the third argument is a boxed Integer, so it alone can be passed as null, while the
     * later moduleId1, type and type1 are primitive ints.
     */
    @NgariJsonPost(method = "findDatePatientWithType", serviceId = "pm.followQueryService")
    @POST("*.jsonRequest")
    Observable<ArrayList<DatePatient>> findDatePatientWithType(@ArrayItem String doctorId, @ArrayItem String mpiId, @ArrayItem Integer moduleId, @ArrayItem List<Integer> status, @ArrayItem int moduleId1, @ArrayItem int type, @ArrayItem int type1);

    /**
     * doctorId is an int here but a String in calls such as getTypeCount and findByDoctorId, so
     * callers need to pass the type each declaration expects.
     */
    @NgariJsonPost(method = "queryHisAdviceApp", serviceId = "eh.adviceService")
    @POST("*.jsonRequest")
    Observable<ResponseWraper<FeedBackHistoryResponse>> queryHisAdviceApp(@ArrayItem String mpiId, @ArrayItem int doctorId, @ArrayItem int i);

    @NgariJsonPost(method = "queryHisReply", serviceId = "eh.adviceProcessService")
    @POST("*.jsonRequest")
    Observable<FeedBackHistory> queryHisReply(@ArrayItem int adviceId);

    /**
     * doctorId comes first as an int, followed by a String and four ints.
     */
    @NgariJsonPost(method = "findFollowPatientByDate", serviceId = "pm.followQueryService")
    @POST("*.jsonRequest")
    Observable<QueryTodayManagementResponse> findFollowPatientByDate(@ArrayItem int doctorId, @ArrayItem String mpiId, @ArrayItem int type, @ArrayItem int moduleId, @ArrayItem int i, @ArrayItem int moduleId1);

    @NgariJsonPost(method = "findByDoctorId", serviceId = "pm.autoreplyService")
    @POST("*.jsonRequest")
    Observable<FindByDoctorIdResponse> findByDoctorId(@ArrayItem String doctorId);

    /**
     * FollowChatTrigger serves as both the request and the reply type, whereas
     * addorUpdateFollowChatTrigger sends the same type and returns only a Boolean.
     */
    @NgariJsonPost(method = "getFollowChatTrigger", serviceId = "pm.followChatService")
    @POST("*.jsonRequest")
    Observable<FollowChatTrigger> getFollowChatTrigger(@ArrayItem FollowChatTrigger followChatTrigger);

    /**
     * Despite its name, the argument is a String rather than a FollowChatTrigger, and the reply is
     * a list of FollowChatTriggerListInfo.
     */
    @NgariJsonPost(method = "getFollowChatTriggerList", serviceId = "pm.followChatService")
    @POST("*.jsonRequest")
    Observable<ArrayList<FollowChatTriggerListInfo>> getFollowChatTriggerList(@ArrayItem String followChatTrigger);

    @NgariJsonPost(method = "closeHasEnd", serviceId = "pm.followChatService")
    @POST("*.jsonRequest")
    Observable<Boolean> closeHasEnd(@ArrayItem String groupID);

    @NgariJsonPost(method = "addorUpdateFollowChatTrigger", serviceId = "pm.followChatService")
    @POST("*.jsonRequest")
    Observable<Boolean> addorUpdateFollowChatTrigger(@ArrayItem FollowChatTrigger followChatTrigger);

    @NgariJsonPost(method = "getFollowGroupMembers", serviceId = "pm.followChatService")
    @POST("*.jsonRequest")
    Observable<ChatMemberResponse> getFollowGroupMembers(@ArrayItem String groupId, @ArrayItem int type);

    /**
     * Sends the same FindByDoctorIdResponse type that findByDoctorId returns, so a fetched object
     * can be edited and posted back without any conversion.
     */
    @NgariJsonPost(method = "updateAutoreply", serviceId = "pm.autoreplyService")
    @POST("*.jsonRequest")
    Observable<String> updateAutoreply(@ArrayItem FindByDoctorIdResponse autoreplyBean);

    //获取指标计划
    @NgariJsonPost(method = "findPatientIndicatorPlanList", serviceId = "pm.healthIndicatorService")
    @POST("*.jsonRequest")
    Observable<ArrayList<Plantreatment>> findPatientIndicatorPlanList(@ArrayItem String mpiid
            , @ArrayItem String indicator名称
            , @ArrayItem int doctorId
    );

    /**
     * Four ints, then a String appCallBackId last.
     */
    @NgariJsonPost(method = "queryRankSessionDetail", serviceId = "eh.sessionDetailService")
    @POST("*.jsonRequest")
    Observable<RankMessageResponse> queryRankSessionDetail(@ArrayItem int recordId
            , @ArrayItem int rankId
            , @ArrayItem int doctorId
            , @ArrayItem int type
            , @ArrayItem String appCallBackId
    );


    /**
     * queryDocThumbsUp, getMedalItemByQuery, queryRankbasics and queryRankIngInfo all send a
     * RankingQueryVO. They differ only in service, method and the element type inside
     * ResultWrapper.
     */
    @NgariJsonPost(method = "queryDocThumbsUp", serviceId = "eh.rankingInfoService")
    @POST("*.jsonRequest")
    Observable<ResultWrapper<ArrayList<Feedback>>> queryDocThumbsUp(@ArrayItem RankingQueryVO queryVO);


    @NgariJsonPost(method = "getMedalItemByQuery", serviceId = "eh.rankingMedalitemService")
    @POST("*.jsonRequest")
    Observable<ResultWrapper<ArrayList<RankingMedal>>> getMedalItemByQuery(@ArrayItem RankingQueryVO queryVO);

    /**
     * Takes three ints in the order doctorId, startRow, pageSize, and the reply is a single
     * BlessCardList object rather than a wrapped list.
     */
    @NgariJsonPost(method = "findBlessCardListByDoctorId", serviceId = "gift.mindGiftService")
    @POST("*.jsonRequest")
    Observable<BlessCardList> findBlessCardListByDoctorId(@ArrayItem int doctorId, @ArrayItem int startRow, @ArrayItem int pageSize);


    /**
     * recordId is a String here, whereas queryRankSessionDetail takes recordId as an int.
     */
    @NgariJsonPost(method = "getDocThumbsUpNum", serviceId = "eh.rankingInfoService")
    @POST("*.jsonRequest")
    Observable<ResultWrapper<Integer>> getDocThumbsUpNum(@ArrayItem int doctorId
            , @ArrayItem String recordId
    );


    /**
     * checkThumbsUp and rankThumbsUp send the same RankFeedbackRequest; the check returns a
     * wrapped Boolean, while the thumbs-up itself returns a bare String.
     */
    @NgariJsonPost(method = "checkThumbsUp", serviceId = "eh.rankingInfoService")
    @POST("*.jsonRequest")
    Observable<ResultWrapper<Boolean>> checkThumbsUp(@ArrayItem RankFeedbackRequest queryVO);

    @NgariJsonPost(method = "rankThumbsUp", serviceId = "eh.rankingInfoService")
    @POST("*.jsonRequest")
    Observable<String> rankThumbsUp(@ArrayItem RankFeedbackRequest queryVO);


    @NgariJsonPost(method = "queryRankbasics", serviceId = "eh.rankingbasicsService")
    @POST("*.jsonRequest")
    Observable<ResultWrapper<ArrayList<Rankbasics>>> queryRankbasics(@ArrayItem RankingQueryVO queryVO);


    @NgariJsonPost(method = "queryRankIngInfo", serviceId = "eh.rankingInfoService")
    @POST("*.jsonRequest")
    Observable<ResultWrapper<ArrayList<RankingInfo>>> queryRankIngInfo(@ArrayItem RankingQueryVO queryVO);

    @NgariJsonPost(method = "queryDoctortheme", serviceId = "eh.doctorthemeService")
    @POST("*.jsonRequest")
    Observable<ResultWrapper<ArrayList<DoctorTheme>>> queryDoctortheme(
            @ArrayItem QueryDoctortheme queryDoctortheme);


    /**
     * saveAdvice and cancelSignRecord each send a single object and return a bare String.
     */
    @NgariJsonPost(method = "saveAdvice", serviceId = "eh.advice")
    @POST("*.jsonRequest")
    Observable<String> saveAdvice(
            @ArrayItem Advice advice
    );

    @NgariJsonPost(method = "cancelSignRecord", serviceId = "eh.signRecordService")
    @POST("*.jsonRequest")
    Observable<String> cancelSignRecord(
            @ArrayItem CancelSignRecordVO cancelSignRecordVO);
}
