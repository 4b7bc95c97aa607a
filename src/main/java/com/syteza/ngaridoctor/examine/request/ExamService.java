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

import io.reactivex.i;

import java.util.ArrayList;

import retrofit2.http.ArrayItem;
import retrofit2.http.NgariJsonPost;
import retrofit2.http.POST;

/**
 * Each method differs from the others only in its NgariJsonPost serviceId and method pair. The
 * path is the same for all of them, so that pair is what tells the calls apart.
 */
public interface ExamService {
    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "ecdr.checkService", method = "findOrganCheckClass")
    i<ArrayList<CheckClassBean>> findOrganCheckClass(@ArrayItem int organId);

    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "ecdr.checkSource", method = "lockCheckSource")
    i<String> lockCheckSource(@ArrayItem int accreditCheckSourceId, @ArrayItem int doctorDoctorId);

    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "ecdr.labItemService", method = "findByOrganIdLabClassId")
    i<ArrayList<OrganCheckItem>> findByOrganIdLabClassId(@ArrayItem int organId,@ArrayItem Integer labClassId);

    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "ecdr.checkSource", method = "findOrgansCanAccredit")
    i<ArrayList<Organ>> findOrgansCanAccredit(@ArrayItem int doctorDoctorId,@ArrayItem String consultType);

    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "ecdr.checkService", method = "findSourceList")
    i<OrganSource> findSourceList(@ArrayItem int organId,@ArrayItem String date,@ArrayItem String type,@ArrayItem int accreditDoctorId);

    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "ecdr.labRecordService", method = "submitLabRecord")
    i<Integer> submitLabRecord(@ArrayItem CheckTestDetialBean detialBean);

    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "basic.patientService", method = "getOrUpdatePatient")
    i<Patient> getOrUpdatePatient(@ArrayItem Patient  patient, @ArrayItem int doctorId, @ArrayItem int organId);

    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "ecdr.labClassService", method = "findLabClassListByOrganId")
    i<ArrayList<CheckClassBean>> findLabClassListByOrganId(@ArrayItem int organId);

    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "ecdr.checkRequest", method = "getDetailByCheckRequestId")
    i<DetailByCheckRequestModel> getDetailByCheckRequestId(@ArrayItem int requestId, @ArrayItem int doctorId);

    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "ecdr.labRecordService", method = "findOrgansCanAccreditForLab")
    i<ArrayList<Organ>> findOrgansCanAccreditForLab(@ArrayItem int doctorId,@ArrayItem String consultType);

    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "ecdr.labRecordService", method = "getLabRecordDetailByLabrecordId")
    i<ExaminationTestItem> getLabRecordDetailByLabrecordId(@ArrayItem int labRecordDetailByLabrecordId);

    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "ecdr.labRecordService", method = "cancelLabRecord")
    i<Boolean> cancelLabRecord(@ArrayItem int recordId, @ArrayItem String reason);

    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "ecdr.checkService", method = "findBodyOrCheckItemByCheckClass")
    i<BodyAndItemBean> findBodyOrCheckItemByCheckClass(@ArrayItem int classId);

    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "ecdr.labItemService", method = "findByLabItemNameOrPyCode")
    i<ArrayList<OrganCheckItem>> findByLabItemNameOrPyCode(@ArrayItem int organId,@ArrayItem String checkItemName);

    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "ecdr.checkService", method = "findByOrganIdAndBodyCode")
    i<ArrayList<OrganCheckItem>> findByOrganIdAndBodyCode(@ArrayItem int organId, @ArrayItem String bodyCode);
}
