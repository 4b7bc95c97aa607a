/*
 * Declares the Retrofit calls for ordering examinations and lab tests. Every method posts to the
 * same JSON endpoint, and its NgariJsonPost annotation names the remote service and method to run.
 * Each ArrayItem argument is sent as one positional element of the request array, in declaration
 * order. Results come back as RxJava Observables typed to the response model. Parameters link the
 * calls by ids: organ ids scope the class and item lookups, class ids pick body parts and items,
 * and record ids address fetching or cancelling a lab record.
 */
package com.syteza.ngaridoctor.examine.request;

import com.syteza.ngaridoctor.examine.data.BodyAndItemBean;
import com.syteza.ngaridoctor.http.model.CheckTestDetialBean;
import com.syteza.ngaridoctor.http.model.ExaminationTestItem;

import eh.entity.base.CheckClassBean;
import eh.entity.base.Organ;
import eh.entity.base.OrganCheckItem;
import eh.entity.base.OrganSource;
import eh.entity.bus.DetailByCheckRequestModel;
import eh.entity.mpi.Patient;

import io.reactivex.Observable;

import java.util.ArrayList;

import retrofit2.http.ArrayItem;
import retrofit2.http.NgariJsonPost;
import retrofit2.http.POST;

public interface ExamService {
    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "ecdr.checkService", method = "findOrganCheckClass")
    Observable<ArrayList<CheckClassBean>> findOrganCheckClass(@ArrayItem int organId);

    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "ecdr.checkSource", method = "lockCheckSource")
    Observable<String> lockCheckSource(@ArrayItem int accreditCheckSourceId, @ArrayItem int doctorDoctorId);

    /**
     * labClassId is a boxed Integer, unlike the other ids, so a null can be passed in that array
     * position.
     */
    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "ecdr.labItemService", method = "findByOrganIdLabClassId")
    Observable<ArrayList<OrganCheckItem>> findByOrganIdLabClassId(@ArrayItem int organId,@ArrayItem Integer labClassId);

    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "ecdr.checkSource", method = "findOrgansCanAccredit")
    Observable<ArrayList<Organ>> findOrgansCanAccredit(@ArrayItem int doctorDoctorId,@ArrayItem String consultType);

    /**
     * All four values go as positional array elements in this order, so swapping date and type,
     * which are both strings, still compiles but sends them in the wrong slots.
     */
    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "ecdr.checkService", method = "findSourceList")
    Observable<OrganSource> findSourceList(@ArrayItem int organId,@ArrayItem String date,@ArrayItem String type,@ArrayItem int accreditDoctorId);

    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "ecdr.labRecordService", method = "submitLabRecord")
    Observable<Integer> submitLabRecord(@ArrayItem CheckTestDetialBean detialBean);

    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "basic.patientService", method = "getOrUpdatePatient")
    Observable<Patient> getOrUpdatePatient(@ArrayItem Patient  patient, @ArrayItem int doctorId, @ArrayItem int organId);

    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "ecdr.labClassService", method = "findLabClassListByOrganId")
    Observable<ArrayList<CheckClassBean>> findLabClassListByOrganId(@ArrayItem int organId);

    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "ecdr.checkRequest", method = "getDetailByCheckRequestId")
    Observable<DetailByCheckRequestModel> getDetailByCheckRequestId(@ArrayItem int requestId, @ArrayItem int doctorId);

    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "ecdr.labRecordService", method = "findOrgansCanAccreditForLab")
    Observable<ArrayList<Organ>> findOrgansCanAccreditForLab(@ArrayItem int doctorId,@ArrayItem String consultType);

    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "ecdr.labRecordService", method = "getLabRecordDetailByLabrecordId")
    Observable<ExaminationTestItem> getLabRecordDetailByLabrecordId(@ArrayItem int labRecordDetailByLabrecordId);

    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "ecdr.labRecordService", method = "cancelLabRecord")
    Observable<Boolean> cancelLabRecord(@ArrayItem int recordId, @ArrayItem String reason);

    /**
     * Unlike the list lookups, this returns one BodyAndItemBean that holds body parts and check
     * items together.
     */
    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "ecdr.checkService", method = "findBodyOrCheckItemByCheckClass")
    Observable<BodyAndItemBean> findBodyOrCheckItemByCheckClass(@ArrayItem int classId);

    /**
     * Searches by name text within one organ; the string is sent unchanged, so any trimming or
     * empty check belongs to the caller.
     */
    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "ecdr.labItemService", method = "findByLabItemNameOrPyCode")
    Observable<ArrayList<OrganCheckItem>> findByLabItemNameOrPyCode(@ArrayItem int organId,@ArrayItem String checkItemName);

    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "ecdr.checkService", method = "findByOrganIdAndBodyCode")
    Observable<ArrayList<OrganCheckItem>> findByOrganIdAndBodyCode(@ArrayItem int organId, @ArrayItem String bodyCode);
}
