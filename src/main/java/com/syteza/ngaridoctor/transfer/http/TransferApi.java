/*
 * Declares the remote calls for patient transfer, transfer-back, assessment history, doctor checks
 * and patient lookup as a Retrofit interface. Every method posts to the same "*.jsonRequest" path,
 * so calls differ only by the method and serviceId in their NgariJsonPost annotation, with each
 * argument marked as an ArrayItem. Each call returns an RxJava Observable of the decoded result.
 * GetHistoryList lists read by the find methods have the same type as the historyList arguments of
 * the two turn-back calls.
 */
package com.syteza.ngaridoctor.transfer.http;

import com.syteza.ngaridoctor.http.response.GetHistoryList;

import eh.entity.base.Doctor;
import eh.entity.bus.AppointRecord;
import eh.entity.bus.Transfer;
import eh.entity.cdr.Otherdoc;
import eh.entity.mpi.Patient;
import eh.entity.mpi.TransferModel;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.ArrayItem;
import retrofit2.http.NgariJsonPost;
import retrofit2.http.POST;

public interface TransferApi {
    /**
     * The two String arguments come before start and limit, which page the returned history list.
     */
    @NgariJsonPost(method = "findHistoryListWithCustom",serviceId = "pm.healthAssessService")
    @POST("*.jsonRequest")
    Observable<java.util.ArrayList<GetHistoryList>> findHistoryListWithCustom(@ArrayItem int k, @ArrayItem String d, @ArrayItem String jtdah, @ArrayItem int start, @ArrayItem int limit);

    @NgariJsonPost(method = "ifDoctorEffect",serviceId = "basic.doctorService")
    @POST("*.jsonRequest")
    Observable<Boolean> ifDoctorEffect(@ArrayItem int DoctorId);



    /**
     * Sends the transfer, its other documents and the assessment history together in one request,
     * and the result is an Integer.
     */
    @NgariJsonPost(method = "turnBackAddWithAssess",serviceId = "ts.transferTurnBackService")
    @POST("*.jsonRequest")
    Observable<Integer> turnBackAddWithAssess(@ArrayItem Transfer transfer, @ArrayItem List<Otherdoc> othdocList, @ArrayItem List<GetHistoryList> historyList);


    /**
     * Returns the same GetHistoryList type as findHistoryListWithCustom, so these records fit the
     * historyList argument of the turn-back calls.
     */
    @NgariJsonPost(method = "findByTransferId",serviceId = "ts.transferAssessService")
    @POST("*.jsonRequest")
    Observable<java.util.ArrayList<GetHistoryList>> findByTransferId(@ArrayItem int ID);

    /**
     * Takes four int arguments in this fixed order, and the result is a list of Doctor entries.
     */
    @NgariJsonPost(method = "findTransferCenters",serviceId = "basic.doctorService")
    @POST("*.jsonRequest")
    Observable<java.util.ArrayList<Doctor>> findTransferCenters(@ArrayItem int s, @ArrayItem int l, @ArrayItem int i, @ArrayItem int p);

    @NgariJsonPost(method = "queryLabelGroup",serviceId = "pm.doctorLabelService")
    @POST("*.jsonRequest")
    Observable<eh.entity.mpi.LabelGroup> queryLabelGroup(@ArrayItem int doctorId);

    /**
     * Same service as turnBackAddWithAssess, but it also carries the appointment records for the
     * clinic turn-back.
     */
    @NgariJsonPost(method = "turnBackClinicWithAssess",serviceId = "ts.transferTurnBackService")
    @POST("*.jsonRequest")
    Observable<Integer> turnBackClinicWithAssess(@ArrayItem Transfer transfer, @ArrayItem List<Otherdoc> othdocList, @ArrayItem List<AppointRecord> appRecord, @ArrayItem List<GetHistoryList> historyList);

    /**
     * Only the transfer id is sent, and the Boolean result reports the outcome of the status
     * change.
     */
    @NgariJsonPost(method = "updateTransferStatusToHaveClinic",serviceId = "ts.transfer")
    @POST("*.jsonRequest")
    Observable<Boolean> updateTransferStatusToHaveClinic(@ArrayItem int transferId);

    @NgariJsonPost(method = "revokeDoctorInhosp",serviceId = "ts.transferService")
    @POST("*.jsonRequest")
    Observable<Boolean> revokeDoctorInhosp(@ArrayItem TransferModel transfer);

    /**
     * The patient is looked up by an mpiId string rather than an int id.
     */
    @NgariJsonPost(method = "getSensitiveByMpiId" ,serviceId = "basic.patientService")
    @POST("*.jsonRequest")
    Observable<Patient> getSensitiveByMpiId(@ArrayItem String mpiId);

    /**
     * The Boolean result is the only answer to whether this transfer can be received.
     */
    @NgariJsonPost(method = "canReceiveTransfer" ,serviceId = "ts.transferReviewService")
    @POST("*.jsonRequest")
    Observable<Boolean> canReceiveTransfer(@ArrayItem int id);
}
