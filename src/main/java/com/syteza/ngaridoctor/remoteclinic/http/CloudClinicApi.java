package com.syteza.ngaridoctor.remoteclinic.http;

import com.syteza.ngaridoctor.http.response.AppointDateCloudResponse;
import com.syteza.ngaridoctor.http.response.AppointGroupResourcelist;
import com.syteza.ngaridoctor.http.response.AppointRecordResponse;
import com.syteza.ngaridoctor.http.response.DoctorListResponse;
import com.syteza.ngaridoctor.http.response.FindReceiveClinicRecordResponse;
import com.syteza.ngaridoctor.http.response.FindRequestClinicRecordResponse;
import com.syteza.ngaridoctor.http.response.PatientListResponse;
import com.syteza.ngaridoctor.http.response.QueryOrganByDetailTypeResponse;
import com.syteza.ngaridoctor.http.response.ResponseWraper;
import com.syteza.ngaridoctor.remoteclinic.http.request.InvoiceRecord;
import com.syteza.ngaridoctor.http.request.VirtualAccept;
import com.syteza.ngaridoctor.remoteclinic.http.response.FindPatientRecordsResponse;
import com.syteza.ngaridoctor.remoteclinic.http.response.FindTodoTodayForCenterResponse;
import com.syteza.ngaridoctor.remoteclinic.http.response.InvoiceAppointListResponse;
import com.syteza.ngaridoctor.remoteclinic.http.response.InvoiceDetailResponse;
import com.syteza.ngaridoctor.remoteclinic.http.response.InvoiceListResponse;
import com.syteza.ngaridoctor.remoteclinic.http.response.PayChannelResponse;

import eh.entity.base.Doctor;
import eh.entity.bus.AppointRecord;

import io.reactivex.Observable;

import java.util.ArrayList;

import retrofit2.http.ArrayItem;
import retrofit2.http.NgariJsonPost;
import retrofit2.http.POST;

/**
 * Each method needs both annotations: POST gives the shared path and NgariJsonPost gives the
 * service and method strings. The ArrayItem marker carries no name, so parameters are told apart
 * only by their order in the signature. Reordering parameters, or renaming a method string,
 * changes what is requested even though callers still compile.
 */
public interface CloudClinicApi {

    /**
     * 获取选择的支付方式
     *
     * @param organId 机构id
     */
    @NgariJsonPost(serviceId = "mc.cloudAppointPayService", method = "getCloudAppointPayChannel")
    @POST("*.jsonRequest")
    Observable<ArrayList<PayChannelResponse>> getPayChannels(@ArrayItem int organId);

    /**
     * 获取当前工作患者列表
     */

    @NgariJsonPost(serviceId = "mc.cloudAppointRecordService", method = "findPatientRecords")
    @POST("*.jsonRequest")
    Observable<FindPatientRecordsResponse> findPatientRecords(@ArrayItem int doctorId, @ArrayItem int recpatiSource);

    /**
     * 获取当前历史患者列表
     */

    @NgariJsonPost(serviceId = "mc.cloudAppointRecordService", method = "findHistoryRecords")
    @POST("*.jsonRequest")
    Observable<FindPatientRecordsResponse> findHistoryRecords(@ArrayItem int doctorId, @ArrayItem int recpatiSource);


    /**
     * 获取当前日程列表
     */
    @NgariJsonPost(serviceId = "mc.cloudAppointRecordService", method = "searchDoctorDateSourcesWithFlag")
    @POST("*.jsonRequest")
    Observable<AppointGroupResourcelist> searchDoctorDateSources(@ArrayItem int doctorId, @ArrayItem int organId, @ArrayItem int date);


    /**
     * 获取申请列表，status=0待处理；status=1已拒绝；status=2 已接受
     *
     * @param status    0待处理；1已拒绝；2 已接受
     * @param doctorId  当前医生id
     * @param pageIndex 页码
     * @param pageSize  分页大小
     */
    @NgariJsonPost(serviceId = "mc.cloudAppointRecordService", method = "findRequestClinicRecordNew")
    @POST("*.jsonRequest")
    Observable<FindRequestClinicRecordResponse> findRequestClinicRecords(@ArrayItem int doctorId, @ArrayItem int status, @ArrayItem int pageIndex, @ArrayItem int pageSize);

    /**
     * 获取接受的业务列表，0-该业务尚未安排服务，1-该业务已安排服务，-1-搁置
     *
     * @param status -1，搁置；0尚未安排服务；1已安排服务
     */
    @NgariJsonPost(serviceId = "mc.cloudAppointRecordService", method = "findReceiveClinicRecordNew")
    @POST("*.jsonRequest")
    Observable<FindReceiveClinicRecordResponse> findReceiveClinicRecords(@ArrayItem int doctorId, @ArrayItem int status, @ArrayItem int pageIndex, @ArrayItem int pageSize);

    /**
     * 联合接诊中心推荐医生
     */
    @NgariJsonPost(serviceId = "mc.cloudClinicCenterService", method = "searchRecDoctorForCenter")
    @POST("*.jsonRequest")
    Observable<DoctorListResponse> searchRecDoctorsForCenter(@ArrayItem int doctorId, @ArrayItem int appointRecordId, @ArrayItem int autoStatus, @ArrayItem String recDoctorIds);

    /**
     * 联合接诊中心获取所有可接诊的医生
     */
    @NgariJsonPost(serviceId = "mc.cloudClinicCenterService", method = "findAllRecDoctorForCenter")
    @POST("*.jsonRequest")
    Observable<DoctorListResponse> findAllRecDoctorsForCenter(@ArrayItem int doctorId, @ArrayItem int appointRecordId, @ArrayItem int autoStatus);

    /**
     * 云门诊接诊
     */
    @NgariJsonPost(serviceId = "mc.cloudClinicStatusChangeService", method = "receiveVirtualCloud")
    @POST("*.jsonRequest")
    Observable<String> receiveVirtualCloud(@ArrayItem VirtualAccept test);

    /**
     * 联合开单查询患者列表
     */
    @NgariJsonPost(serviceId = "mc.doctorInvoiceService", method = "getPatientList")
    @POST("*.jsonRequest")
    Observable<PatientListResponse> getPatientList(@ArrayItem String doctorName, @ArrayItem int isOrgan, @ArrayItem int organId, @ArrayItem int doctorId);

    /**
     * 联合开单查询接收医生列表
     */
    @NgariJsonPost(serviceId = "mc.doctorInvoiceService", method = "getReceivingDoctorList")
    @POST("*.jsonRequest")
    Observable<DoctorListResponse> getReceivingDoctorList(@ArrayItem String doctorName, @ArrayItem int doctorId, @ArrayItem int organId, @ArrayItem int type);

    /**
     * 获取开单列表
     */
    @NgariJsonPost(serviceId = "mc.doctorInvoiceService", method = "getInvoiceList")
    @POST("*.jsonRequest")
    Observable<InvoiceListResponse> getInvoiceList(@ArrayItem int doctorId, @ArrayItem int type, @ArrayItem int start);

    /**
     * 获取单个开单信息
     */
    @NgariJsonPost(serviceId = "mc.doctorInvoiceService", method = "getInvoiceById")
    @POST("*.jsonRequest")
    Observable<InvoiceDetailResponse> getInvoiceById(@ArrayItem int invoiceId);

    /**
     * 根据多个id获取开单列表（并且筛选出当前可申请的服务单）
     */
    @NgariJsonPost(serviceId = "mc.doctorInvoiceService", method = "getDetailsByIds")
    @POST("*.jsonRequest")
    Observable<InvoiceAppointListResponse> getInvoiceDetailsByIds(@ArrayItem ArrayList<Integer> ids);

    /**
     * 保存补录
     */

    @NgariJsonPost(serviceId = "mc.cloudAppointRecordForPCService", method = "addSummary")
    @POST("*.jsonRequest")
    Observable<String> addSummary(@ArrayItem String summary, @ArrayItem int appointRecordId, @ArrayItem String doctorId);

    /**
     * Sends status, doctor id and service record id, in that order, and returns an Integer. The
     * two calls below take the exact same three ints and differ only in the method string and
     * return type. Because all three arguments are ints, swapping them compiles but sends wrong
     * values.
     */
    @NgariJsonPost(serviceId = "mc.cloudClinicCenterService", method = "cloudCenterChangeReDocRemind")
    @POST("*.jsonRequest")
    Observable<Integer> cloudCenterChangeReDocRemind(@ArrayItem int status, @ArrayItem int doctorId, @ArrayItem int appointRecordId);


    /**
     * Same service and argument order as the change-reminder call above, but with a different
     * backend method. It also returns an Integer.
     */
    @NgariJsonPost(serviceId = "mc.cloudClinicCenterService", method = "cloudCenterArrangeRemind")
    @POST("*.jsonRequest")
    Observable<Integer> cloudCenterArrangeRemind(@ArrayItem int status, @ArrayItem int doctorId, @ArrayItem int appointRecordId);

    /**
     * Takes the same three ints in the same order as the two reminder calls, but returns a String
     * instead of an Integer.
     */
    @NgariJsonPost(serviceId = "mc.cloudClinicCenterService", method = "cloudClinicCenterJudge")
    @POST("*.jsonRequest")
    Observable<String> cloudClinicCenterJudge(@ArrayItem int status, @ArrayItem int doctorId, @ArrayItem int appointRecordId);

    /**
     * 云门诊结束
     */
    @NgariJsonPost(serviceId = "mc.cloudClinicStatusChangeService", method = "showEndButton")
    @POST("*.jsonRequest")
    Observable<Boolean> showEndButton(@ArrayItem int appointRecordId);

    /*云门诊获取服务单信息*/
    @NgariJsonPost(serviceId = "mc.cloudAppointRecordService", method = "getAppointRecordInfoDoctorSign")
    @POST("*.jsonRequest")
    Observable<AppointRecordResponse> getAppointRecordInfoDoctorSign(@ArrayItem int doctorId, @ArrayItem int appointRecordId);


    /**
     * Sends the whole record list as one argument. The Integer result comes inside a
     * ResponseWraper rather than bare, so callers unwrap it before use.
     */
    @NgariJsonPost(serviceId = "mc.cloudAppointApplyService", method = "addCloudClinicOrderPay")
    @POST("*.jsonRequest")
    Observable<ResponseWraper<Integer>> addCloudClinicOrderPay(@ArrayItem ArrayList<AppointRecord> records);


    /**
     * 根据机构id获取虚拟医生
     */
    @NgariJsonPost(serviceId = "mc.cloudClinicOrganQueryService", method = "getVirtualByOrganId")
    @POST("*.jsonRequest")
    Observable<ResponseWraper<Doctor>> getVirtualDoctorByOrganId(@ArrayItem int organId);

    /**
     * The backend method is named by the annotation string, not by the Java method name, so the
     * two differ here. Renaming the Java method is invisible to the backend, while editing the
     * string names a different backend method. The organ id is passed as a String here, unlike the
     * int organ ids elsewhere in this interface.
     */
    @NgariJsonPost(serviceId = "mc.cloudClinicQueryService", method = "getQueseStatus")
    @POST("*.jsonRequest")
    Observable<Integer> getQueueStatus(@ArrayItem String organId);


    /**
     * 云门诊 接收方同意退款
     */
    @NgariJsonPost(serviceId = "mc.cancelCloudAppointService", method = "receiverDocAgreeRefund")
    @POST("*.jsonRequest")
    Observable<ResponseWraper<Boolean>> receiverDocAgreeRefund(@ArrayItem int appointRecordId, @ArrayItem int doctorId);

    /**
     * 云门诊 开始接诊接口
     */
    @NgariJsonPost(serviceId = "mc.cloudClinicSetService", method = "canOpenRealTimeClinic")
    @POST("*.jsonRequest")
    Observable<Boolean> canOpenRealTimeClinic(@ArrayItem int organId);

    /**
     * 云门诊 查看是否有今天或今天之前的号源
     */
    @NgariJsonPost(serviceId = "mc.cloudAppointRecordService", method = "haveAppointsForMeWithStartTime")
    @POST("*.jsonRequest")
    Observable<Boolean> hasAppointsForMe(@ArrayItem String startTime, @ArrayItem int doctorId);

    /**
     * 云门诊 查看是否有自己的预约
     */
    @NgariJsonPost(serviceId = "mc.cloudAppointRecordService", method = "haveAppointForRecDocWithStartTime")
    @POST("*.jsonRequest")
    Observable<ResponseWraper<Boolean>> hasAppointForRecDoc(@ArrayItem int doctor, @ArrayItem int recDoc, @ArrayItem String start, @ArrayItem String end);

    /**
     * 查询机构下排版在一定时间范围内的医生日期范围
     */
    @NgariJsonPost(serviceId = "mc.cloudAppointSourceService", method = "totalByDoctorDateCloud")
    @POST("*.jsonRequest")
    Observable<AppointDateCloudResponse> totalDoctorDateCloud(@ArrayItem String start, @ArrayItem int doctor);


    /**
     * 提交开单
     */
    @NgariJsonPost(serviceId = "mc.doctorInvoiceService", method = "submitDoctorInvoiceApply")
    @POST("*.jsonRequest")
    Observable<ResponseWraper<Integer>> submitInvoiceApply(@ArrayItem InvoiceRecord record, @ArrayItem int organId, @ArrayItem ArrayList<Integer> invoiceIds);

    /*按详细类型查询机构*/
    @NgariJsonPost(serviceId = "mc.cloudClinicSearchService", method = "queryOrganByDetailType")
    @POST("*.jsonRequest")
    Observable<QueryOrganByDetailTypeResponse> queryOrganByDetailType(@ArrayItem String addresArea, @ArrayItem String detail, @ArrayItem int pAgentId);

    /**
     * 检查联合开单不让进行自己给自己开单
     */
    @NgariJsonPost(serviceId = "mc.doctorInvoiceService", method = "checkCloudAppointRecord")
    @POST("*.jsonRequest")
    Observable<ResponseWraper<Boolean>> checkCloudAppointRecord(@ArrayItem ArrayList<Integer> ids);


    /**
     * 按天搜索推荐云门诊医生
     */
    @NgariJsonPost(serviceId = "mc.cloudClinicSearchService", method = "searchDoctorsForClinic")
    @POST("*.jsonRequest")
    Observable<DoctorListResponse> searchDoctorsForClinic(@ArrayItem String addresArea, @ArrayItem int organId, @ArrayItem int doctorId, @ArrayItem String relationDoctorId, @ArrayItem int start, @ArrayItem int recoedNum);


    /**
     * Removes one saved search entry, chosen by organ id, the entry's text and a type value. It
     * returns a String.
     */
    @NgariJsonPost(serviceId = "mc.cloudClinicSearchService", method = "deleteOneSearchContent")
    @POST("*.jsonRequest")
    Observable<String> deleteOneSearchContent(@ArrayItem int organId, @ArrayItem String content, @ArrayItem int type);

    /**
     * Clears every saved search entry for an organ id and type, and takes no content argument. The
     * type must match the one used when deleting single entries.
     */
    @NgariJsonPost(serviceId = "mc.cloudClinicSearchService", method = "deleteAllSearchContents")
    @POST("*.jsonRequest")
    Observable<String> deleteAllSearchContents(@ArrayItem int organId, @ArrayItem int type);


    /**
     * 待办
     */
    @NgariJsonPost(serviceId = "mc.cloudClinicCenterService", method = "findTodoTodayForCenter")
    @POST("*.jsonRequest")
    Observable<ArrayList<FindTodoTodayForCenterResponse>> findTodoTodayForCenter(@ArrayItem int organId, @ArrayItem int doctorId, @ArrayItem int pageIndex);

    /**
     * 获取预约列表
     */
    @NgariJsonPost(serviceId = "mc.doctorInvoiceService", method = "getReservationList")
    @POST("*.jsonRequest")
    Observable<InvoiceAppointListResponse> getReservationList(@ArrayItem int ids, @ArrayItem String keywords);

}
