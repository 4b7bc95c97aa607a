/*
 * Retrofit declarations for the remote live-broadcast service, each returning an RxJava
 * Observable. Every call posts to the same *.jsonRequest path and picks the remote service and
 * method through NgariJsonPost, so that method string, not the Java name, selects the server
 * operation. Arguments are marked @ArrayItem. As with Retrofit's RxJava adapter, nothing is sent
 * until the Observable is subscribed.
 */
package com.syteza.ngaridoctor.live.http.request;

import com.syteza.ngaridoctor.http.response.CreateLiveResponse;
import com.syteza.ngaridoctor.http.response.MyLiveListResponse;

import io.reactivex.Observable;

import retrofit2.http.ArrayItem;
import retrofit2.http.NgariJsonPost;
import retrofit2.http.POST;

public interface LiveInfoService {
    // 获取直播信息列表
    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "mc.liveInfoService", method = "myLiveList")
    Observable<MyLiveListResponse> myLiveList(@ArrayItem int arg0);



    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "mc.liveInfoService", method = "updateLive")
    Observable<Boolean> updateLive(@ArrayItem UpdateLiveRequestBean liveInfo);

    /**
     * 获取直播观看地址
     */
    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "mc.liveInfoService", method = "getLiveUrl")
    Observable<String> getLiveUrl(@ArrayItem String doctorId);

    /**
     * 分页查询直播列表
     *
     * @param status 直播状态 0 直播未开始，1 直播进行中，2 直播暂停,3 直播结束
     */
    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "mc.liveInfoService", method = "findLiveInfos")
    Observable<MyLiveListResponse> findLiveInfos(@ArrayItem Integer start, @ArrayItem Integer limit, @ArrayItem Integer status);

    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "mc.liveInfoService", method = "createLive")
    Observable<CreateLiveResponse> createLive(@ArrayItem CreateLiveRequestBean liveInfo, @ArrayItem String liveIp);

    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "mc.liveInfoService", method = "deleteLive")
    Observable<Boolean> deleteLive(@ArrayItem int liveId);

}
