/*
 * Retrofit interface for the live-course services, where each method posts to the *.jsonRequest
 * path and returns an RxJava Observable of the parsed reply. The first four methods name their
 * service and method through NgariJsonPost and pass their arguments as ArrayItem parameters.
 * getHotCourseTab instead puts the service id and method in request headers and sends a body that
 * the caller builds whole. Nothing is sent until the returned Observable is subscribed to.
 */
package com.syteza.ngaridoctor.lightlive.https;

import com.syteza.ngaridoctor.lightlive.bean.CourseBean;
import com.syteza.ngaridoctor.lightlive.https.response.AllCourseList;
import com.syteza.ngaridoctor.lightlive.https.response.DraftList;
import com.syteza.ngaridoctor.lightlive.https.response.Live_createOrUpdateCourseResponse;

import io.reactivex.Observable;

import java.util.ArrayList;

import okhttp3.RequestBody;

import retrofit2.http.ArrayItem;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.NgariJsonPost;
import retrofit2.http.POST;

public interface LiveCourseApi {
    /**
     * 查询所有课程列表
     */
    @NgariJsonPost(serviceId = "live.doctorLiveCourseService", method = "searchAllCourseList")
    @POST("*.jsonRequest")
    Observable<AllCourseList> searchAllCourseList(@ArrayItem String title, @ArrayItem int index, @ArrayItem int limit);

    /**
     * 查询草稿课程列表
     */
    @NgariJsonPost(serviceId = "live.doctorLiveCourseService", method = "findCourseDraftList")
    @POST("*.jsonRequest")
    Observable<DraftList> findCourseDraftList(@ArrayItem int doctorId, @ArrayItem int index, @ArrayItem int limit);

    /**
     * 编辑或者保存草稿课程
     */
    @NgariJsonPost(serviceId = "live.requestCourseService", method = "createOrUpdateCourseDraft")
    @POST("*.jsonRequest")
    Observable<Live_createOrUpdateCourseResponse> createOrUpdateCourseDraft(@ArrayItem CourseBean course);

    /**
     * 获取线下草稿箱
     *
     * @param doctorId 医生Id
     * @param index    索引
     * @param limit    每页显示数量
     */
    @NgariJsonPost(serviceId = "live.doctorLiveCourseService", method = "findOffLineCourseDraftListByDoctorId")
    @POST("*.jsonRequest")
    Observable<DraftList> findOfflineCourseDraftList(@ArrayItem int doctorId, @ArrayItem int index, @ArrayItem int limit);
    /**
     * 获取热门课程标签
     */
    @Headers({"X-Service-Id:live.unLoginCourseService", "X-Service-Method:getHotCourseTab"})
    @POST("*.jsonRequest")
    Observable<ArrayList<String>> getHotCourseTab(@Body RequestBody body);
}
