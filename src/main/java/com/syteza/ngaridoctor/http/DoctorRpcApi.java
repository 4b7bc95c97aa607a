/*
 * Declares remote procedure calls for a doctor's business work: transfers and added slots,
 * appointment sources, write-off lists, service packs, nursing follow-up and cloud clinic records.
 * As in ConsultRpcApi, every method posts to one wildcard path and names its server routine
 * through the NgariJsonPost service id and method, and its ArrayItem parameters carry no names, so
 * their order must match the routine. Results arrive as RxJava Observables that send nothing until
 * subscribed; most are decoded straight into entities or lists, and only two go through
 * ResponseWraper. Several calls share a service and a parameter shape and differ only in the
 * remote method string.
 */
package com.syteza.ngaridoctor.http;

import com.syteza.ngaridoctor.http.request.VirtualAccept;
import com.syteza.ngaridoctor.http.response.AppointGroupResourcelist;
import com.syteza.ngaridoctor.http.response.AppointSourceDateResponse;
import com.syteza.ngaridoctor.http.response.CqbDiseaseDocList;
import com.syteza.ngaridoctor.http.response.GetHistoryList;
import com.syteza.ngaridoctor.http.response.NurseList;
import com.syteza.ngaridoctor.http.response.ResponseWraper;
import com.syteza.ngaridoctor.http.response.ServicepackAuditDetail;
import com.syteza.ngaridoctor.http.response.VioceReminderDoctorList;

import eh.entity.base.Department;
import eh.entity.base.Doctor;
import eh.entity.base.Organ;
import eh.entity.base.Profession;
import eh.entity.bus.AppointSource;
import eh.entity.bus.FormTitleUrl;
import eh.entity.bus.Servicepack;
import eh.entity.bus.ServicepackNurse;
import eh.entity.bus.Transfer;
import eh.entity.bus.WriteOffList;
import eh.entity.cdr.Otherdoc;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.http.ArrayItem;
import retrofit2.http.NgariJsonPost;
import retrofit2.http.POST;

/**
 * 业务相关的http接口
 */

public interface DoctorRpcApi {

    /**
     * One of only two calls here wrapped in ResponseWraper; the Doctor is reached through the
     * wrapper, unlike the bare ArrayList<Doctor> results below.
     */
    @NgariJsonPost(serviceId = "eh.doctorTabService", method = "getVirtualByOrganId")
    @POST("*.jsonRequest")
    Observable<ResponseWraper<Doctor>> getVirtualByOrganId(@ArrayItem int organId);

    @NgariJsonPost(serviceId = "ts.operationRecords", method = "findOperationDoctors")
    @POST("*.jsonRequest")
    Observable<ArrayList<Doctor>> findOperationDoctors(@ArrayItem int organId,
                                              @ArrayItem int operationId);

    /**
     * Shares the ts.department service with findValidDepartmentOrgan; both start with organId then
     * doctorId, and the third int is a type here but a transferType followed by status there, all
     * positional.
     */
    @NgariJsonPost(serviceId = "ts.department", method = "findValidOrganProfessionForTransfer")
    @POST("*.jsonRequest")
    Observable<ArrayList<Profession>> findValidOrganProfessionForTransfer(@ArrayItem int organId,
                                                                 @ArrayItem int doctorId,
                                                                 @ArrayItem int type);

    @NgariJsonPost(serviceId = "ts.department", method = "findValidDepartmentOrgan")
    @POST("*.jsonRequest")
    Observable<ArrayList<Department>> findValidDepartmentOrgan(@ArrayItem int organId,
                                                          @ArrayItem int doctorId,
                                                          @ArrayItem int transferType,
                                                          @ArrayItem int status);

    /**
     * professionId is the one boxed numeric parameter, so only it of the numbers can be null; the
     * other ints unbox, and a null Integer handed to them throws at the call site before any
     * request.
     */
    @NgariJsonPost(serviceId = "basic.doctorService", method = "findTransferDoctors")
    @POST("*.jsonRequest")
    Observable<ArrayList<Doctor>> findTransferDoctors(@ArrayItem int doctorId,
                                             @ArrayItem int organId,
                                             @ArrayItem Integer professionId,
                                             @ArrayItem String name,
                                             @ArrayItem int start,
                                             @ArrayItem int limit);


    @NgariJsonPost(serviceId = "appoint.appointSourceService", method = "searchDoctorDateSourcesByDate")
    @POST("*.jsonRequest")
    Observable<AppointGroupResourcelist> searchDoctorDateSourcesByDate(@ArrayItem int organId,
                                                                          @ArrayItem int doctorId,
                                                                          @ArrayItem String remindIndex);

    /**
     * isFamily is sent as an int rather than a boolean, so the caller passes the numeric value the
     * server expects; remindIndex travels as a String.
     */
    @NgariJsonPost(serviceId = "ts.transferService", method = "findDoctorsTransferWithHistory")
    @POST("*.jsonRequest")
    Observable<ArrayList<Doctor>> findDoctorsTransferWithHistory(@ArrayItem int organId,
                                                        @ArrayItem int doctorId,
                                                        @ArrayItem String remindIndex,
                                                        @ArrayItem int isFamily);


    /**
     * newDoctorId and expertNumber are boxed and may be null, while oldDoctorId is a primitive
     * int; the date goes as a String, so its format is whatever the caller builds.
     */
    @NgariJsonPost(serviceId = "ts.transferAddService", method = "canChooseThisTimeAdd")
    @POST("*.jsonRequest")
    Observable<Boolean> canChooseThisTimeAdd(@ArrayItem int oldDoctorId,
                                    @ArrayItem Integer newDoctorId,
                                    @ArrayItem String assginDate,
                                    @ArrayItem Integer expertNumber);


    /**
     * The same routine appears in ConsultRpcApi with a String result; here the reply is decoded as
     * a Boolean, so the return type picked decides how one response is read.
     */
    @NgariJsonPost(serviceId = "eh.configurationCenterUtils", method = "getConfiguration")
    @POST("*.jsonRequest")
    Observable<Boolean> getConfiguration(@ArrayItem int organId,
                                @ArrayItem String array);

    @NgariJsonPost(serviceId = "basic.organService", method = "findUnitOrgansWithMode")
    @POST("*.jsonRequest")
    Observable<ArrayList<Organ>> findUnitOrgansWithMode(@ArrayItem int OrganId,
                                               @ArrayItem String name,
                                               @ArrayItem int start,
                                               @ArrayItem int pageNumber);


    /**
     * refuseWriteOffList sends loose values, the list id as a String with the reason beside it,
     * whereas acceptWriteOffList sends a whole WriteOffList bean; both return a bare Boolean.
     */
    @NgariJsonPost(serviceId = "vad.doctorWriteOffService", method = "refuseWriteOffList")
    @POST("*.jsonRequest")
    Observable<Boolean> refuseWriteOffList(@ArrayItem int doctorId,
                                  @ArrayItem String refuseReason,
                                  @ArrayItem String writeOffListId,
                                  @ArrayItem int type);

    /**
     * Takes the start time as a java.util.Date, whereas haveAppointsForMeWithStartTime on another
     * service takes its date as a String, so the two are not interchangeable at call sites.
     */
    @NgariJsonPost(serviceId = "mc.cloudAppointRecordService", method = "haveAppointsToOtherWithStartTime")
    @POST("*.jsonRequest")
    Observable<Boolean> haveAppointsToOtherWithStartTime(@ArrayItem int doctorId, @ArrayItem Date date);

    /**
     * The whole VirtualAccept request object travels as one array item.
     */
    @NgariJsonPost(serviceId = "eh.cloudRecordService", method = "receiveVirtualCloud")
    @POST("*.jsonRequest")
    Observable<String> receiveVirtualCloud(@ArrayItem VirtualAccept request);

    @NgariJsonPost(serviceId = "pm.followNursingService", method = "addAndStartNursing")
    @POST("*.jsonRequest")
    Observable<ServicepackNurse> addAndStartNursing(@ArrayItem ServicepackNurse servicepackNurse);

    /**
     * Sends three array items in order: the Transfer, the attached Otherdoc list and a list of
     * GetHistoryList items, a type from the response package sent back here; the reply is a bare
     * Integer.
     */
    @NgariJsonPost(serviceId = "ts.transferAddService", method = "createAddOrInhospTransferAppWithAssess")
    @POST("*.jsonRequest")
    Observable<Integer> createAddOrInhospTransferAppWithAssess(@ArrayItem Transfer transfer,
                                                      @ArrayItem List<Otherdoc> otherdocs,
                                                      @ArrayItem List<GetHistoryList> list);


    @NgariJsonPost(serviceId = "vad.doctorWriteOffService", method = "acceptWriteOffList")
    @POST("*.jsonRequest")
    Observable<Boolean> acceptWriteOffList(@ArrayItem WriteOffList bean);

    /**
     * Returns one Servicepack for a packOrderId String, while packOrderListDoctor just below
     * returns a list of the same type.
     */
    @NgariJsonPost(serviceId = "vad.servicePackOrderService", method = "docOrderDetail")
    @POST("*.jsonRequest")
    Observable<Servicepack> docOrderDetail(@ArrayItem String packOrderId);

    @NgariJsonPost(serviceId = "eh.cloudRecordService", method = "haveAppointsForMeWithStartTime")
    @POST("*.jsonRequest")
    Observable<Boolean> haveAppointsForMeWithStartTime(@ArrayItem String date, @ArrayItem int organId);


    @NgariJsonPost(serviceId = "vad.servicePackOrderService", method = "packOrderListDoctor")
    @POST("*.jsonRequest")
    Observable<ArrayList<Servicepack>> packOrderListDoctor(@ArrayItem String status,
                                                  @ArrayItem int doctorId,
                                                  @ArrayItem int type,
                                                  @ArrayItem int packType);

    /**
     * Five positional parameters, an mpiId String then four ints, so a call like (id, 1, 0, 0, 20)
     * sends organId 1, status 0, start 0 and limit 20.
     */
    @NgariJsonPost(serviceId = "pm.followNursingService", method = "nursingDTOListAndCanStart")
    @POST("*.jsonRequest")
    Observable<NurseList> nursingDTOListAndCanStart (@ArrayItem String mpiId,
                                          @ArrayItem int organId,
                                          @ArrayItem int status,
                                          @ArrayItem int start,
                                          @ArrayItem int limit);

    /**
     * The remote method is named addSummary here and in pm.followNursingService below, so the Java
     * names addAppointSummary and addNursingSummary keep the two apart, and the service id is what
     * sends each to a different routine.
     */
    @NgariJsonPost(serviceId = "eh.appointRecord", method = "addSummary")
    @POST("*.jsonRequest")
    Observable<String> addAppointSummary(@ArrayItem String appointId, @ArrayItem int summaryType, @ArrayItem String summary);


    /**
     * Seven positional items mixing String, int and double; the fourth item is the doctor int and
     * the last is endDate as a double, so every call site must supply them in exactly this order.
     */
    @NgariJsonPost(serviceId = "appoint.appointSourceService", method = "queryDoctorSource")
    @POST("*.jsonRequest")
    Observable<ArrayList<AppointSource>> queryDoctorSource(@ArrayItem String date,
                                                  @ArrayItem int organId,
                                                  @ArrayItem String sourceType,
                                                  @ArrayItem int doctor,
                                                  @ArrayItem int type,
                                                  @ArrayItem String startDate,
                                                  @ArrayItem double endDate);


    @NgariJsonPost(serviceId = "pm.followNursingService", method = "addSummary")
    @POST("*.jsonRequest")
    Observable<Boolean> addNursingSummary(@ArrayItem String date,
                                 @ArrayItem String recordId);

    /**
     * Has the same shape as addOrUpdateSuppData, an id String, an ArrayList of FormTitleUrl and an
     * organId, on the same service; only the remote method differs.
     */
    @NgariJsonPost(serviceId = "pm.followNursingService", method = "addOrUpdateNursingData")
    @POST("*.jsonRequest")
    Observable<Boolean> addOrUpdateNursingData(@ArrayItem String recordId, @ArrayItem ArrayList<FormTitleUrl> recordId2, @ArrayItem int organId);

    @NgariJsonPost(serviceId = "basic.doctorTabService", method = "getTransferTypeByDoctorId")
    @POST("*.jsonRequest")
    Observable<Boolean> getTransferTypeByDoctorId(@ArrayItem int doctorName);

    @NgariJsonPost(serviceId = "appoint.appointSourceService", method = "findEffectiveWorkDates")
    @POST("*.jsonRequest")
    Observable<ArrayList<AppointSourceDateResponse>> findEffectiveWorkDates(@ArrayItem int organId,
                                                      @ArrayItem int doctor);

    @NgariJsonPost(serviceId = "vad.servicePackDoctorService", method = "findInSalePackList")
    @POST("*.jsonRequest")
    Observable<ArrayList<Servicepack>> findInSalePackList(@ArrayItem int size,
                                                 @ArrayItem int appointDepart,
                                                 @ArrayItem int sourceType);

    /**
     * Four int parameters in a row, so swapped arguments compile and reach the server in the wrong
     * positions.
     */
    @NgariJsonPost(serviceId = "ds.screenRecommendService", method = "findRecommendDoctors")
    @POST("*.jsonRequest")
    Observable<ArrayList<CqbDiseaseDocList>> findRecommendDoctors(@ArrayItem int mpiId,
                                                         @ArrayItem int organId,
                                                 @ArrayItem int appointDepart,
                                                 @ArrayItem int sourceType);

    @NgariJsonPost(serviceId = "vad.servicePackService", method = "canShowStopSaleButton")
    @POST("*.jsonRequest")
    Observable<Boolean> canShowStopSaleButton(@ArrayItem String orderId);

    @NgariJsonPost(serviceId = "vad.servicePackDoctorService", method = "doctorServicePackDetail")
    @POST("*.jsonRequest")
    Observable<Servicepack> doctorServicePackDetail(@ArrayItem String serviceId, @ArrayItem int consultId);

    /**
     * After the mpiId String come four ints in a fixed order, so a call (id, 7, 3, 1, 2) sends 7
     * as orderc, 3 as organId, 1 as reasonType and 2 as endType.
     */
    @NgariJsonPost(serviceId = "pm.followNursingService", method = "endNursing")
    @POST("*.jsonRequest")
    Observable<Boolean> endNursing(@ArrayItem String mpiId,
                          @ArrayItem int orderc,
                          @ArrayItem int organId,
                          @ArrayItem int reasonType,
                          @ArrayItem int endType);

    @NgariJsonPost(serviceId = "pm.followNursingService", method = "addOrUpdateSuppData")
    @POST("*.jsonRequest")
    Observable<Boolean> addOrUpdateSuppData(@ArrayItem String mpiId, @ArrayItem ArrayList<FormTitleUrl> orderc, @ArrayItem int organId);

    @NgariJsonPost(serviceId = "ts.transferService", method = "canCancelTransfer")
    @POST("*.jsonRequest")
    Observable<Boolean> canCancelTransfer(@ArrayItem int mpiId);

    @NgariJsonPost(serviceId = "ts.transferVoiceReminderService", method = "findInfosForVoiceReminder")
    @POST("*.jsonRequest")
    Observable<VioceReminderDoctorList> findInfosForVoiceReminder(@ArrayItem int mpiId,
                                                                       @ArrayItem int organId);

    @NgariJsonPost(serviceId = "vad.servicePackOrderService", method = "doctorPackOrderList")
    @POST("*.jsonRequest")
    Observable<ArrayList<Servicepack>> doctorPackOrderList( @ArrayItem int doctorId,
                                                   @ArrayItem int start,
                                                   @ArrayItem int limit);

    /**
     * Returns a ServicepackAuditDetail rather than a WriteOffList, so the detail type differs from
     * the bean acceptWriteOffList sends.
     */
    @NgariJsonPost(serviceId = "vad.doctorWriteOffService", method = "getWriteOffListByWriteOffListId")
    @POST("*.jsonRequest")
    Observable<ServicepackAuditDetail> getWriteOffListByWriteOffListId(@ArrayItem String orderId);


    /**
     * Shares service and parameter shape with haltSaleServicePackByDoctor; only the remote method
     * name separates putting packs on sale from halting them, so the two strings must not be
     * swapped.
     */
    @NgariJsonPost(serviceId = "vad.servicePackService", method = "onSaleServicePackByDoctor")
    @POST("*.jsonRequest")
    Observable<Boolean> onSaleServicePackByDoctor( @ArrayItem String status,
                                                  @ArrayItem int doctorId);

    @NgariJsonPost(serviceId = "appoint.queryAppointRecordForDocService", method = "canCancelAppoint")
    @POST("*.jsonRequest")
    Observable<Boolean> canCancelAppoint( @ArrayItem int date);

    /**
     * Three ints sent positionally, all of the same type, so their order alone tells the server
     * which is which.
     */
    @NgariJsonPost(serviceId = "vad.servicePackDoctorService", method = "findDoctorServicePacks")
    @POST("*.jsonRequest")
    Observable<ArrayList<Servicepack>> findDoctorServicePacks( @ArrayItem int list,
                                                  @ArrayItem int mould,
                                                  @ArrayItem int state);

    @NgariJsonPost(serviceId = "vad.servicePackService", method = "haltSaleServicePackByDoctor")
    @POST("*.jsonRequest")
    Observable<Boolean> haltSaleServicePackByDoctor( @ArrayItem String status,
                                          @ArrayItem int doctorId);

    @NgariJsonPost(serviceId = "ts.transferService", method = "transferOrderShow")
    @POST("*.jsonRequest")
    Observable<Boolean> transferOrderShow( @ArrayItem int status);

    /**
     * The only write-off call wrapped in ResponseWraper and the only one on
     * vad.writeOffListService; the other write-off calls use vad.doctorWriteOffService and return
     * bare values.
     */
    @NgariJsonPost(serviceId = "vad.writeOffListService", method = "cancelServiceWriteOffList")
    @POST("*.jsonRequest")
    Observable<ResponseWraper<Boolean>> cancelServiceWriteOffList( @ArrayItem String status,
                                                  @ArrayItem int doctorId);

    /**
     * Takes a single int and returns a bare Boolean from the same service as refuseWriteOffList
     * and acceptWriteOffList.
     */
    @NgariJsonPost(serviceId = "vad.doctorWriteOffService", method = "canShowWriteOffListDoctor")
    @POST("*.jsonRequest")
    Observable<Boolean> canShowWriteOffListDoctor( @ArrayItem int status);
}
